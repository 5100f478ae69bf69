/*
 * Holds one call-log entry as a Serializable value. Phone, time, type and duration are fixed at
 * construction, while name and location can be filled in later through the setters.
 */
package com.welvemex.data;

import java.io.Serializable;

/** One entry of the platform call log: type 1 incoming, 2 outgoing, 3 missed; duration in seconds. */
public class CallLog implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable by this class while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private final String phone;
	private final String time;
	private final int type;
	private final int duration;
	private String location;

	public CallLog(String name, String phone, String time, int type, int duration) {
		// Without a location, the entry starts with an empty string rather than null.
		this(name, phone, time, type, duration, "");
	}

	public CallLog(String name, String phone, String time, int type, int duration, String location) {
		this.name = name;
		this.phone = phone;
		this.time = time;
		this.type = type;
		this.duration = duration;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
