/*
 * Plain holder for one assessment's state record. It holds its own id; the school, paper library
 * and web account it refers to; its type and status; and its begin and end times. Every field is a
 * string with a matching getter and setter, so times and status stay in whatever text form they
 * were set with.
 */
package com.zendetro.kindergarten.data;

/**
 * 本次评估的状态信息
 */
public class StateInfo {
	private String pkId;
	private String fkSchool;
	private String fkPaperlib;
	private String type;
	private String status;
	private String fkAccountWeb;
	private String beginTime;
	private String endTime;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getFkSchool() {
		return fkSchool;
	}

	public void setFkSchool(String fkSchool) {
		this.fkSchool = fkSchool;
	}

	public String getFkPaperlib() {
		return fkPaperlib;
	}

	public void setFkPaperlib(String fkPaperlib) {
		this.fkPaperlib = fkPaperlib;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFkAccountWeb() {
		return fkAccountWeb;
	}

	public void setFkAccountWeb(String fkAccountWeb) {
		this.fkAccountWeb = fkAccountWeb;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
