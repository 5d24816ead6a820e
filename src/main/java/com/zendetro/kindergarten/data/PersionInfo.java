/*
 * Write-only holder for the assessor's name, phone and email as strings. There are no getters.
 */
package com.zendetro.kindergarten.data;

/**
 * 评估人信息
 */
public class PersionInfo {
	private String name;
	private String phone;
	private String email;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
