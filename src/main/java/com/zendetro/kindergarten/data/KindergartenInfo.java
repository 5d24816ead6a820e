/*
 * Write-only holder for a kindergarten's id, name and address plus three numbered integer fields.
 * There are no getters, so anything reading these values goes by field name.
 */
package com.zendetro.kindergarten.data;

/**
 * 幼儿园信息；公式按字段名读取这些字段的值
 */
public class KindergartenInfo {
	private String pkId;
	private String name;
	private String address;
	private int info13;
	private int info15;
	private int info23;

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setInfo13(int info13) {
		this.info13 = info13;
	}

	public void setInfo15(int info15) {
		this.info15 = info15;
	}

	public void setInfo23(int info23) {
		this.info23 = info23;
	}

}
