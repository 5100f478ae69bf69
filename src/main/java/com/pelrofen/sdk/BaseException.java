/*
 * Checked exception for SDK network and update failures; only the optional cause is kept.
 */
package com.pelrofen.sdk;

public class BaseException extends Exception {

	public BaseException(int type) {}

	public BaseException(int type, Throwable cause) {
		super(cause);
	}

}
