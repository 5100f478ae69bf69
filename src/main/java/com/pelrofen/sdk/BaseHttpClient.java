package com.pelrofen.sdk;

import android.telephony.PhoneNumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The SDK's HTTP access to its servers, and the string helpers that the vCard code shares.
 * Method 1 is the recognition server, method 2 the update server; a negative method takes the
 * path as a whole URL. Each base address is a system property whose default is the service's own.
 */
public abstract class BaseHttpClient {

	static final String SERVICE_URL = "http://bcr2.pelrofen.net/BCRService";

	public BaseHttpClient() {
	}

	public String getAPI(int method) {
		switch (method) {
		case 1:
			return System.getProperty("pelrofen.recognize.url", SERVICE_URL);
		case 2:
			return System.getProperty("pelrofen.update.url", SERVICE_URL);
		default:
			return null;
		}
	}

	void operation(String path, ResponseHandler handler, int method) throws BaseException {
		operation(path, handler, method, 0);
	}

	/**
	 * Sends the request (the handler may write a body) and hands a 2xx answer to the handler.
	 * Any other status or a failed connection throws; a failed upload throws PostException.
	 */
	void operation(String path, ResponseHandler handler, int method, int timeout) throws BaseException {
		// A negative method skips getAPI; method 1 with "/x" gives the recognition base followed
		// by "/x".
		String url = method < 0 ? path : getAPI(method) + path;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 0 or less keeps the connection's default timeouts.
			if (timeout > 0) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}
			try {
				// The handler writes before the status is read; an upload failure is told apart
				// from other I/O errors as PostException(-1).
				handler.writeRequest(connection);
			} catch (IOException e) {
				throw new PostException(-1, e);
			}
			int status = connection.getResponseCode();
			// Only 2xx passes: a 404 throws BaseException(404).
			if (status / 100 != 2) {
				throw new BaseException(status);
			}
			handler.handleResponse(connection);
		} catch (IOException e) {
			// Other I/O failures, reading the status included, become -200.
			throw new BaseException(-200, e);
		} finally {
			if (connection != null) {
				// The connection is always closed here, so handlers must read the body inside
				// handleResponse.
				connection.disconnect();
			}
		}
	}

	static String readBody(HttpURLConnection connection) throws BaseException {
		try {
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			is.close();
			// The body is decoded as UTF-8 whatever the server's charset; a read failure gives
			// -201.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new BaseException(-201, e);
		}
	}

	/** The middle 16 of the 32 hex digits of the text's MD5. */
	static String toMD516(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Bytes 4 to 11 give hex digits 8 to 23 (counting from 0) of the full 32, 16 in all.
			for (int i = 4; i < 12; i++) {
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean equals(CharSequence a, CharSequence b) {
		// Compares content, so a String equals a StringBuilder of the same text; null equals only
		// null.
		return a == b || (a != null && b != null && a.toString().equals(b.toString()));
	}

	/** The number in the format of the device's country, or as given when it can't be formatted. */
	public static String formatNumber(String number) {
		String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
		// PhoneNumberUtils.formatNumber returns null for numbers it can't format; the country
		// comes from the default locale.
		return formatted != null ? formatted : number;
	}

	public static abstract class ResponseHandler {

		/** Writes the request before it is sent; a plain GET writes nothing. */
		public void writeRequest(HttpURLConnection connection) throws IOException {
		}

		public abstract void handleResponse(HttpURLConnection connection) throws BaseException;
	}
}
