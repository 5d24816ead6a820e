/*
 * Write-only holder pairing a help document's name with its url.
 */
package com.zendetro.kindergarten.data;

/**
 * 帮助文档信息
 */
public class HelpGroup {
	private String name;
	private String url;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
