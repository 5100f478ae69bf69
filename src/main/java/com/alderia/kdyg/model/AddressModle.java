/*
 * Carries one saved address between screens. It is Serializable so it can travel as the "address"
 * extra that StartActivityUtils puts when adding or editing an address and when picking its
 * province, city or district.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

/**
 * 常用地址；type 1 收件人 2 寄件人，status 1 默认
 */
public class AddressModle implements Serializable {

	/**
	 * A fixed value, so serialized copies stay readable across rebuilds as long as field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Identifier of the saved address, kept as a string like every other id here.
	 */
	private String commonId;
	private String name;
	private String phone;
	private String address;
	/**
	 * Each region level keeps an id and a display name side by side, like the id and name pairs in
	 * City and Area.
	 */
	private String provincialId;
	private String provincialName;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;
	/**
	 * status and type hold numeric codes as strings, so compare them with string values such as
	 * "1".
	 */
	private String status;
	private String type;
	/**
	 * A plain flag that defaults to false until setSelect is called.
	 */
	private boolean select;

	public String getCommonId() {
		return commonId;
	}

	public void setCommonId(String commonId) {
		this.commonId = commonId;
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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvincialId() {
		return provincialId;
	}

	public void setProvincialId(String provincialId) {
		this.provincialId = provincialId;
	}

	public String getProvincialName() {
		return provincialName;
	}

	public void setProvincialName(String provincialName) {
		this.provincialName = provincialName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
