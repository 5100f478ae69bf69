/*
 * Both constructors pass type 0 to BaseException.
 */
package com.pelrofen.sdk;

public class PostException extends BaseException {

	public PostException() {
		super(0);
	}
	
	public PostException(int type, Throwable cause) {
		super(0, cause);
	}

}
