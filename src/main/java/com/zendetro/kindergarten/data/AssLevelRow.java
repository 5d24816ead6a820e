/*
 * Plain holder for one level-list row. The tests read these fields back by name (tid, status,
 * totalQuestNum) from the page's rowData JSON. status can only be set.
 */
package com.zendetro.kindergarten.data;

/**
 * 级别列表的一行：一级、二级、三级级别的编号和名称，试题总数和完成状态
 */
public class AssLevelRow {
	private String fid;
	private String fname;
	private String sid;
	private String sname;
	private String tid;
	private String tname;
	/**
	 * An int, so it serialises as a JSON number, which the tests read with getAsInt.
	 */
	private int totalQuestNum;
	private String status;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public int getTotalQuestNum() {
		return totalQuestNum;
	}

	public void setTotalQuestNum(int totalQuestNum) {
		this.totalQuestNum = totalQuestNum;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
