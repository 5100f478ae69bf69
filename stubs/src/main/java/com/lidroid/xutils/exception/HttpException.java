package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's HttpException: a failed request, with the HTTP status when there was one. */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
