/*
 * Holds one city's id and display name, matching cityId and cityName in AddressModle.
 */
package com.alderia.kdyg.model;

/**
 * 市
 */
public class City {

	private String cityId;
	private String name;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
