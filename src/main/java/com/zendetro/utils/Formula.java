/*
 * Plain holder; memo has no getter. value is a string, so a computed result is kept in text form.
 * expression is kept as stored, and decoding is left to callers.
 */
package com.zendetro.utils;

/**
 * 公式：编号、名称、说明、Base64 编码的表达式和计算后的值
 */
public class Formula {
	private String pkId;
	private String name;
	private String memo;
	private String expression;
	private String value;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
