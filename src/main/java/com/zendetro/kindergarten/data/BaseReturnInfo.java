/*
 * Both fields are strings filled from the reply JSON, so success is compared as text rather than
 * as a number.
 */
package com.zendetro.kindergarten.data;

/**
 * 服务端返回的结果：success 为 "1" 表示成功，message 为提示信息
 */
public class BaseReturnInfo {
	private String success;
	private String message;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
