/*
 * Holds one district's id and display name, the same pair that AddressModle keeps as districtId
 * and districtName.
 */
package com.alderia.kdyg.model;

/**
 * 区
 */
public class Area {

	private String districtId;
	private String name;

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
