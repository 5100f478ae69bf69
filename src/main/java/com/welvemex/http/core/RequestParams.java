package com.welvemex.http.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The body of a request: one stream, sent as the raw body with its content type. */
public class RequestParams {

	/**
	 * Package-private so that AsyncHttpClient can read them. put must be called before writeTo.
	 */
	InputStream stream;
	String contentType;

	/** The key and the file name are not sent: the API takes the stream itself as the body. */
	public void put(String key, InputStream stream, String fileName, String contentType) {
		this.stream = stream;
		this.contentType = contentType;
	}

	void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Copies until read returns -1 or 0. Closing the output ends the body; the input stream is
		// left open.
		for (int n; (n = stream.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
	}
}
