package com.welvemex.http.util;

import java.security.MessageDigest;

/** MD5 of a string's UTF-8 bytes as 32 lower-case hex digits. */
public class MD5 {

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
