/*
 * Holds one order as a Serializable bean, with every value kept as a string, including status
 * codes, weight and dates. It travels between screens as the "order" extra: StartActivityUtils
 * passes it to order detail, tracking search and the fast-order edit screen.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

/**
 * 订单；j 寄件人，s 收件人；status 1 待接单 2 待收件 3 未评价 4 已完成 5 已取消；type 1 定向 2 快快下单
 */
public class Order implements Serializable {

	/**
	 * A fixed value, so an order serialized into an Intent extra reads back with this class.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String orderNumber;
	private String companyName;
	private String courierId;
	private String courierName;
	private String phone;
	/**
	 * As in KdgModel, the rank arrives as text.
	 */
	private String rank;
	private String favorableName;
	/**
	 * This and jDate are unparsed strings; MyMethods.convert2long turns a yyyy-MM-dd HH:mm:ss
	 * string into milliseconds when a number is needed.
	 */
	private String gatherDate;
	private String packType;
	/**
	 * Weight stays a string, so parse it before any arithmetic.
	 */
	private String packWeight;
	/**
	 * Compare with the string codes, not with ints.
	 */
	private String status;
	private String type;
	private String jName;
	private String jPhone;
	private String jAddress;
	private String jDate;
	private String sName;
	private String sPhone;
	private String sAddress;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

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

	public String getFavorableName() {
		return favorableName;
	}

	public void setFavorableName(String favorableName) {
		this.favorableName = favorableName;
	}

	public String getGatherDate() {
		return gatherDate;
	}

	public void setGatherDate(String gatherDate) {
		this.gatherDate = gatherDate;
	}

	public String getPackType() {
		return packType;
	}

	public void setPackType(String packType) {
		this.packType = packType;
	}

	public String getPackWeight() {
		return packWeight;
	}

	public void setPackWeight(String packWeight) {
		this.packWeight = packWeight;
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

	/**
	 * Accessor names keep the lowercase prefix. Under JavaBean rules getjName maps to the property
	 * jName, while getJName would map to JName, so renaming these can break bean-based mapping of
	 * the fields.
	 */
	public String getjName() {
		return jName;
	}

	public void setjName(String jName) {
		this.jName = jName;
	}

	public String getjPhone() {
		return jPhone;
	}

	public void setjPhone(String jPhone) {
		this.jPhone = jPhone;
	}

	public String getjAddress() {
		return jAddress;
	}

	public void setjAddress(String jAddress) {
		this.jAddress = jAddress;
	}

	public String getjDate() {
		return jDate;
	}

	public void setjDate(String jDate) {
		this.jDate = jDate;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsPhone() {
		return sPhone;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public String getsAddress() {
		return sAddress;
	}

	public void setsAddress(String sAddress) {
		this.sAddress = sAddress;
	}
}
