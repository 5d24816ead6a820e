/*
 * Write-only holder for a begin and end time kept as strings. Nothing here reads them back.
 */
package com.zendetro.kindergarten.data;

/**
 * 评估的起止时间
 */
public class EvaluateTimeInfo {
	private String beginTime;
	private String endTime;

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
