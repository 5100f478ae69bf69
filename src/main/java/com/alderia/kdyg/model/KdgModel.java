/*
 * Describes one courier as a Serializable bean. StartActivityUtils passes it as the "km" extra to
 * courier detail and to directed ordering. Every field here is a string, including the coordinates
 * and the flags.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

/**
 * 快递员；rank 星级 1..5，isWork "1" 上班中，isCommon "1" 常用快递员
 */
public class KdgModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String courierId;
	private String courierName;
	private String companyName;
	private String phone;
	/**
	 * Kept as text, so parse it before using it as a number of stars.
	 */
	private String rank;
	private String isWork;
	private String isCommon;
	/**
	 * Coordinates arrive as text and must be parsed before any distance or map use;
	 * StartActivityUtils passes the user's own position separately as doubles.
	 */
	private String latitude;
	private String longitude;
	private String avatar;
	private String comCourierId;

	public String getCourierId() {
		return courierId;
	}

	public void setCourierId(String courierId) {
		this.courierId = courierId;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getIsWork() {
		return isWork;
	}

	public void setIsWork(String isWork) {
		this.isWork = isWork;
	}

	public String getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(String isCommon) {
		this.isCommon = isCommon;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getComCourierId() {
		return comCourierId;
	}

	public void setComCourierId(String comCourierId) {
		this.comCourierId = comCourierId;
	}

	/**
	 * Leaves out phone, rank, the work flag, avatar and comCourierId, so printed output shows only
	 * identity, company, position and the common flag.
	 */
	@Override
	public String toString() {
		return "KdgModel[courierId=" + courierId + ", courierName=" + courierName + ", companyName=" + companyName + ", latitude=" + latitude + ", longitude=" + longitude + ", isCommon=" + isCommon + "]";
	}
}
