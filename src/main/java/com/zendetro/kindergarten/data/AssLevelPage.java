/*
 * Holds three strings for one level page: its name, header info and row data. Plain accessors
 * store and return them unchecked, and unset fields stay null.
 */
package com.zendetro.kindergarten.data;

public class AssLevelPage {
	private String levelName;
	private String headerInfo;
	private String rowData;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getHeaderInfo() {
		return headerInfo;
	}

	public void setHeaderInfo(String headerInfo) {
		this.headerInfo = headerInfo;
	}

	public String getRowData() {
		return rowData;
	}

	public void setRowData(String rowData) {
		this.rowData = rowData;
	}

}
