/*
 * One tracking entry: a time and its text, both kept unparsed as strings.
 */
package com.alderia.kdyg.model;

/**
 * 一条物流记录
 */
public class LogisticsData {

	private String time;
	private String content;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
