/*
 * Posts requests with HttpURLConnection on a new thread per call and reports through the handler's
 * codes: 0 start, 1 success with the body, 2 failure with an error and message, 3 finish. Headers
 * added with addHeader are sent on every later request of the same client.
 */
package com.welvemex.http.core;

import com.welvemex.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Sends each request on its own thread and reports to its handler. */
public class AsyncHttpClient {

	private static final int TIMEOUT = 10000;

	private final Map<String, String> headers = new HashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Start is posted before the thread begins, so onStart is queued ahead of every other
		// callback.
		handler.post(0, null, null);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.contentType);
						params.writeTo(conn.getOutputStream());
					}
					int code = conn.getResponseCode();
					// Codes of 400 and above read the error stream, which may be null; in that
					// case the loop leaves the body empty.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					// Only codes below 300 succeed. Any other code posts a failure with an
					// exception naming the code, so 404 gives "HTTP 404".
					if (code < 300) {
						handler.post(1, null, body.toString("UTF-8"));
					} else {
						handler.post(2, new IOException("HTTP " + code), UIUtils.getString("qmy_http_ex_request"));
					}
				} catch (SocketTimeoutException e) {
					handler.post(2, e, UIUtils.getString("qmy_http_ex_time_out"));
				} catch (IOException e) {
					handler.post(2, e, UIUtils.getString("qmy_http_ex_net"));
				}
				// Finish is posted after both the success and the failure paths.
				handler.post(3, null, null);
			}
		}.start();
	}
}
