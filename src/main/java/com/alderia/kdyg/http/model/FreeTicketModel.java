/*
 * Serializable data holder with six string fields, each exposed through a getter and setter pair
 * that does no checks or conversion.
 */
package com.alderia.kdyg.http.model;

import java.io.Serializable;

/**
 * Values that look like dates or counts are kept as raw strings, so any parsing falls to the
 * caller.
 */
public class FreeTicketModel implements Serializable {

	/**
	 * Fields are package-private, so code in this package can read or set them without going
	 * through the accessors.
	 */
	String condit ;
	String num ;
	String favorableName ;
	String pastDue ;
	String createDate ;
	String favorableId ;
	public String getCondit() {
		return condit;
	}
	public void setCondit(String condit) {
		this.condit = condit;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getFavorableName() {
		return favorableName;
	}
	public void setFavorableName(String favorableName) {
		this.favorableName = favorableName;
	}
	public String getPastDue() {
		return pastDue;
	}
	public void setPastDue(String pastDue) {
		this.pastDue = pastDue;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFavorableId() {
		return favorableId;
	}
	public void setFavorableId(String favorableId) {
		this.favorableId = favorableId;
	}
	
	
	
}
