/*
 * One system message as delivered: id, title, body and creation time, all as strings.
 */
package com.alderia.kdyg.model;

/**
 * 系统消息
 */
public class Sysmsg {

	private String messageId;
	private String title;
	private String content;
	/**
	 * To show a relative time, first convert this to milliseconds with MyMethods.convert2long,
	 * then pass the result to getShowTime.
	 */
	private String createDate;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
