package com.welvemex.data;

import org.json.JSONObject;

/** One call record of the cdrMonth answer: the called number, start time, seconds talked and money charged. */
public class BillInfo {

	private final String phone;
	private final String date;
	private final long callSecond;
	private final String money;

	public BillInfo(JSONObject cdr) {
		phone = cdr.optString("called");
		date = cdr.optString("startTime");
		// A missing duration gives 0 seconds, and a missing fee gives "0".
		callSecond = cdr.optLong("duration");
		money = cdr.optString("fee", "0");
	}

	public String getPhone() {
		return phone;
	}

	public String getDate() {
		return date;
	}

	public long getCallSecond() {
		return callSecond;
	}

	public String getMoney() {
		return money;
	}
}
