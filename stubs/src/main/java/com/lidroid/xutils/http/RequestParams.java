package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's RequestParams: the body parameters of a request, written url-encoded in the given
 * charset, or as multipart/form-data once a file is among them.
 */
public class RequestParams {

	private final String charset;
	/**
	 * Only body parameters are kept here: the xUtils 2 class also takes request headers and
	 * query-string parameters (addHeader, addQueryStringParameter), which this stub lacks.
	 */
	private final List<Object[]> params = new ArrayList<Object[]>();
	private boolean hasFile;

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
		hasFile = true;
	}

	/** Writes the body and its content type to the connection. A null value is sent as the bare name. */
	public void writeTo(HttpURLConnection conn) throws IOException {
		if (!hasFile) {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) p[0], charset));
				if (p[1] != null) {
					sb.append('=').append(URLEncoder.encode((String) p[1], charset));
				}
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes(charset));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Object[] p : params) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				head.append("; filename=\"").append(((File) p[1]).getName()).append('"')
						.append("\r\nContent-Type: application/octet-stream");
			} else {
				head.append("\r\nContent-Type: text/plain; charset=").append(charset);
			}
			out.write(head.append("\r\n\r\n").toString().getBytes(charset));
			if (p[1] instanceof File) {
				InputStream in = new FileInputStream((File) p[1]);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			} else if (p[1] != null) {
				out.write(((String) p[1]).getBytes(charset));
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		out.close();
	}
}
