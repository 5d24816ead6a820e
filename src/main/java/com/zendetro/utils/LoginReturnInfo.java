/*
 * Holds what a login response carries beyond the status fields inherited from BaseReturnInfo: a
 * ticket id, kindergarten data, help groups, a string parameter map, evaluate-time data and a
 * PersionInfo. Each field has a plain getter and setter with no checks, so any field may be null
 * until it is set.
 */
package com.zendetro.utils;

import com.zendetro.kindergarten.data.BaseReturnInfo;
import com.zendetro.kindergarten.data.EvaluateTimeInfo;
import com.zendetro.kindergarten.data.HelpGroup;
import com.zendetro.kindergarten.data.KindergartenInfo;
import com.zendetro.kindergarten.data.PersionInfo;

import java.util.List;
import java.util.Map;

/**
 * 登录返回值信息
 */
public class LoginReturnInfo extends BaseReturnInfo {
    private String ticketid; //ticketid为登录成功后的凭证

    private KindergartenInfo kindergarteninfo; //幼儿园信息

    private List<HelpGroup> helpinfo;// 帮助文档信息

    private Map<String, String> paramInfo;

    private EvaluateTimeInfo evaluateTimeInfo;

    private PersionInfo persionInfo;

    public String getTicketid() {
        return ticketid;
    }

    /**
     * The value is stored as given, including null, and nothing here validates the ticket.
     */
    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public KindergartenInfo getKindergarteninfo() {
        return kindergarteninfo;
    }

    public void setKindergarteninfo(KindergartenInfo kindergarteninfo) {
        this.kindergarteninfo = kindergarteninfo;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that edits it changes this
     * object's state; getParamInfo behaves the same way for the map.
     */
    public List<HelpGroup> getHelpinfo() {
        return helpinfo;
    }

    public void setHelpinfo(List<HelpGroup> helpinfo) {
        this.helpinfo = helpinfo;
    }

    public Map<String, String> getParamInfo() {
        return paramInfo;
    }

    public void setParamInfo(Map<String, String> paramInfo) {
        this.paramInfo = paramInfo;
    }

    public EvaluateTimeInfo getEvaluateTimeInfo() {
        return evaluateTimeInfo;
    }

    public void setEvaluateTimeInfo(EvaluateTimeInfo evaluateTimeInfo) {
        this.evaluateTimeInfo = evaluateTimeInfo;
    }

    public PersionInfo getPersionInfo() {
        return persionInfo;
    }

    public void setPersionInfo(PersionInfo persionInfo) {
        this.persionInfo = persionInfo;
    }
}
