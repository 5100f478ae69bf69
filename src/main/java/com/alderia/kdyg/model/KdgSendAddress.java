/*
 * Wraps one text address that describes where a courier delivers.
 */
package com.alderia.kdyg.model;

/**
 * 快递员的派送范围
 */
public class KdgSendAddress {

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
