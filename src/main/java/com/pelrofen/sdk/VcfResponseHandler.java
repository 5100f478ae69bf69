/*
 * Response handler for one recognition upload. writeRequest makes the connection a POST whose body
 * is the file at imagePath, copied in 1 KB chunks. handleResponse stores the answer text in the
 * caller's one-slot array, so the caller reads the vCard after operation returns.
 */
package com.pelrofen.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Uploads the scaled card image to the recognition server and keeps the vCard text it answers. */
final class VcfResponseHandler extends BaseHttpClient.ResponseHandler {

	private final String[] vcf;
	private final String imagePath;

	VcfResponseHandler(BCRSDK sdk, String[] vcfBuffer, String imagePath) {
		this.vcf = vcfBuffer;
		this.imagePath = imagePath;
	}

	@Override
	public void writeRequest(HttpURLConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "image/jpeg");
		InputStream in = new FileInputStream(imagePath);
		try {
			OutputStream out = connection.getOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
		} finally {
			in.close();
		}
	}

	@Override
	public void handleResponse(HttpURLConnection connection) throws BaseException {
		vcf[0] = BaseHttpClient.readBody(connection);
	}
}
