/*
 * Holds four string fields: a question id, an answer, an attachment path and a calculated value.
 * These match fields of the same names in ProcessInfo. Accessors do no checks, so any field left
 * unset stays null.
 */
package com.zendetro.kindergarten.data;

public class UploadEvaDataEntity {
	private String fkQuestionid;
	private String answer;
	private String attachmentpath;
	private String calculated;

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

	public String getCalculated() {
		return calculated;
	}

	public void setCalculated(String calculated) {
		this.calculated = calculated;
	}

}
