/*
 * Plain data holder for a courier's id, name, company, phone, province, city, district, remark and
 * a send value. Each field is a String with one getter and one setter. Nothing is validated or
 * derived, and no field has a default beyond null.
 */
package com.alderia.kdyg.model;

/*
 * 
 * 快递员 实体类
 */
public class CourierModel {
	private String cityName;// 城市名
	private String company;// 快递公司
	private String courierId;// 快递员ID
	private String courierName;// 快递员姓名
	private String districtsName;// 地区名称
	private String phone;// 电话
	private String provinceName;// 省份名
	private String remark;// 备注信息
	/**
	 * No label says what this holds. Like the other fields, it is stored and returned unchanged.
	 */
	private String send;

	/**
	 * Each setter stores its argument as given, null or empty included, so any checking is up to
	 * the caller.
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCourierId(String courierId) {
		this.courierId = courierId;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public void setDistrictsName(String districtsName) {
		this.districtsName = districtsName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCompany() {
		return company;
	}

	public String getCourierId() {
		return courierId;
	}

	public String getCourierName() {
		return courierName;
	}

	public String getDistrictsName() {
		return districtsName;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getRemark() {
		return remark;
	}

	public String getSend() {
		return send;
	}

}
