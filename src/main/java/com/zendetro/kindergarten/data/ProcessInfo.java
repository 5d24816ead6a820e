/*
 * Carries one record as strings: question and level keys, answer, text content, two attachment
 * paths, sequence level and calculated value. Each field starts null, and the accessors store and
 * return values unchanged with no checks.
 */
package com.zendetro.kindergarten.data;

public class ProcessInfo {

	private String fkQuestionid;
	private String answer;
	private String fkLevelid;
	private String txtContent;
	private String attachmentpath;
	private String otherattachment;
	/**
	 * Kept as text, so any ordering by sequence level must parse it first.
	 */
	private String seqLevel;
	/**
	 * Also text; a caller needing a number must parse it and handle null or non-numeric values
	 * itself.
	 */
	private String calculated;

	public String getSeqLevel() {
		return seqLevel;
	}

	public void setSeqLevel(String seqLevel) {
		this.seqLevel = seqLevel;
	}

	public String getCalculated() {
		return calculated;
	}

	public void setCalculated(String calculated) {
		this.calculated = calculated;
	}

	public String getFkQuestionid() {
		return fkQuestionid;
	}

	public void setFkQuestionid(String fkQuestionid) {
		this.fkQuestionid = fkQuestionid;
	}

	public String getAttachmentpath() {
		return attachmentpath;
	}

	public void setAttachmentpath(String attachmentpath) {
		this.attachmentpath = attachmentpath;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getFkLevelid() {
		return fkLevelid;
	}

	public void setFkLevelid(String fkLevelid) {
		this.fkLevelid = fkLevelid;
	}

	public String getTxtContent() {
		return txtContent;
	}

	public void setTxtContent(String txtContent) {
		this.txtContent = txtContent;
	}

	public String getOtherattachment() {
		return otherattachment;
	}

	public void setOtherattachment(String otherattachment) {
		this.otherattachment = otherattachment;
	}
}
