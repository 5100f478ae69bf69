/*
 * Holds the signed-in user as a Serializable bean so ACache can store it; MyMainActivity removes
 * that entry under Contants.ACACHE_USER on a forced logout.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

/**
 * 登录用户；clientNumber、clientPwd 为网络电话账号
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String phone;
	private String password;
	private String userName;
	/**
	 * Unlike the other fields this one is public, so code can set it directly as well as through
	 * setAvatar.
	 */
	public String avatar;
	private String couponNum;
	/**
	 * MyMainActivity passes clientNumber, clientPwd and phone to QMY.showUI for free calls.
	 */
	private String clientNumber;
	private String clientPwd;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(String couponNum) {
		this.couponNum = couponNum;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(String clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientPwd() {
		return clientPwd;
	}

	public void setClientPwd(String clientPwd) {
		this.clientPwd = clientPwd;
	}

	/**
	 * Omits password, clientPwd and avatar, so printing the object shows neither password.
	 */
	@Override
	public String toString() {
		return "User[userId=" + userId + ", phone=" + phone + ", userName=" + userName + ", couponNum=" + couponNum + ", clientNumber=" + clientNumber + "]";
	}
}
