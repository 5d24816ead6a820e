/*
 * Builds fixed objects from the kindergarten data classes and serializes them with Gson into JSON
 * strings of BaseReturnInfo, LoginReturnInfo and ReturnProcessInfo. The three methods are static,
 * build fresh objects on every call and share no state. Only login gives different output between
 * calls, through its random ticket id.
 */
package com.zendetro.utils;

import com.google.gson.Gson;
import com.zendetro.kindergarten.data.BaseReturnInfo;
import com.zendetro.kindergarten.data.EvaluateTimeInfo;
import com.zendetro.kindergarten.data.HelpGroup;
import com.zendetro.kindergarten.data.KindergartenInfo;
import com.zendetro.kindergarten.data.PersionInfo;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.kindergarten.data.ReturnProcessInfo;
import com.zendetro.kindergarten.data.StateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TestUtils {

	/**
	 * Returns a BaseReturnInfo with success "1" and an empty message, as JSON.
	 */
	public static String logout(){
		BaseReturnInfo info = new BaseReturnInfo();
		info.setMessage("");
		info.setSuccess("1");
		
		Gson gson = new Gson();
		String t = gson.toJson(info);
		return t;
	}
	
	
	/**
	 * 登录测试数据
	 * @return
	 */
	public static String login(){
		
		KindergartenInfo kInfo = new KindergartenInfo();//幼儿园信息
		PersionInfo p = new PersionInfo();
		
		p.setEmail("test.user@mail.example");
		p.setPhone("10000000000");
		p.setName("张三");
		
		kInfo.setAddress("地址");
		kInfo.setName("对外经贸大学");
		kInfo.setPkId("X8989");
		kInfo.setInfo13(13);
		kInfo.setInfo15(15);
		kInfo.setInfo23(23);
		
		// Parameter map with one entry, attachments.max set to "12", serialized as a JSON object
		// inside the login result.
		Map<String, String> map = new HashMap<String, String>();
		map.put("attachments.max", "12");
		
		EvaluateTimeInfo eInfo = new EvaluateTimeInfo();
		eInfo.setBeginTime("2019-01-01 10:00:00");
		eInfo.setEndTime("2019-01-19 10:00:00");
		
		HelpGroup helpinfo = new HelpGroup();
		helpinfo.setUrl("http://www.baidu.com");
		helpinfo.setName("百度");
		
		List<HelpGroup> helps = new ArrayList<HelpGroup>();
		helps.add(helpinfo);
		
		LoginReturnInfo info = new LoginReturnInfo();
		info.setEvaluateTimeInfo(eInfo);
		info.setHelpinfo(helps);
		info.setKindergarteninfo(kInfo);
		info.setMessage("");
		info.setParamInfo(map);
		info.setSuccess("1");
		info.setPersionInfo(p);
		// A random UUID's 36-character text minus its four hyphens leaves 32 hex characters,
		// different on each call.
		String uuid = UUID.randomUUID().toString().replace("-", "");//去掉“-”符号;
		info.setTicketid(uuid);
		
		Gson gson = new Gson();
		
		return gson.toJson(info);
	}
	
	/**
	 * 获取评估信息测试数据
	 * @return
	 */
	public static String getProcessInfoTest(){
		
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		ProcessInfo k = new ProcessInfo();
		k.setAnswer("A");
		// Only answer, attachmentpath and fkQuestionid are set; Gson leaves the unset null fields
		// out of the output.
		k.setAttachmentpath("1-1-1-3_1.jpg,1-1-1-3_2.jpg,1-1-1-4_1.txt");
		k.setFkQuestionid("0d0ecc66c2964929a132bd7337d39d90");
		
		list.add(k);
		
		StateInfo s = new StateInfo();
		s.setBeginTime("2019-01-01 10:00:00");
		s.setEndTime("2019-01-19 10:00:00");
		s.setFkAccountWeb("z3");
		s.setFkPaperlib("99982228");
		s.setFkSchool("X8989");
		s.setPkId("1");
		s.setStatus("0");
		s.setType("1");
		
		// Wraps the one-item list and the status info in a ReturnProcessInfo, the type that
		// insertProcessInfo(String) in SqliteDao parses.
		ReturnProcessInfo r = new ReturnProcessInfo();
		r.setProcessinfo(list);
		r.setStatusInfo(s);
		
		Gson gson = new Gson();
		String t = gson.toJson(r);
		
		return t;
	}
}
