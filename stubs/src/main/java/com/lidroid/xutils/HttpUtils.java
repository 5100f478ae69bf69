package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by any registry): sends the request on a
 * background thread through HttpURLConnection and calls the callback back on the main thread.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * send returns nothing in this stub, so a started request cannot be cancelled, unlike xUtils
	 * 2, whose send returns an HttpHandler for that.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (params != null && method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						params.writeTo(conn);
					}
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = in == null ? "" : read(in, params == null ? "UTF-8" : params.getCharset());
					if (status < 400) {
						final ResponseInfo<String> info = new ResponseInfo<String>(body);
						main.post(new Runnable() {
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} else {
						fail(main, callBack, new HttpException(status, body), body);
					}
				} catch (IOException e) {
					fail(main, callBack, new HttpException(e), e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static void fail(Handler main, final RequestCallBack<String> callBack, final HttpException error,
			final String msg) {
		main.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString(charset);
	}
}
