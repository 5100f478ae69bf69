/*
 * Mutable holder for a single token string, with a getter and a setter.
 */
package com.alderia.kdyg.model;

public class RongToken {
	String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
