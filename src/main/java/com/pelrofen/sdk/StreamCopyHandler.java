/*
 * Copies an HTTP response body into a caller-supplied stream in 1024-byte chunks, as
 * BCRSDK.downloadTo uses it.
 */
package com.pelrofen.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

final class StreamCopyHandler extends BaseHttpClient.ResponseHandler {

	private final OutputStream output;

	StreamCopyHandler(BCRSDK sdk, OutputStream output) {
		this.output = output;
	}

	@Override
	public final void handleResponse(HttpURLConnection connection)
			throws BaseException {
		try {
			InputStream input = connection.getInputStream();
			final int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			
			int read;
			// Only the count returned by each read is written, so a short final chunk is copied
			// exactly.
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			// -201 tags an I/O failure during the copy.
			throw new BaseException(-201,
					e);
		} finally {
			// The output stream is closed on success and on failure, so callers must not reuse it.
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
