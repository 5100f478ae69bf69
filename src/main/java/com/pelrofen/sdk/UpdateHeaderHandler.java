/*
 * Copies the library and template update URLs from the response headers into the caller's
 * two-element array, index 0 and index 1. A missing header leaves null in its slot.
 */
package com.pelrofen.sdk;

import java.net.HttpURLConnection;

final class UpdateHeaderHandler extends BaseHttpClient.ResponseHandler {

	private final String[] urls;

	UpdateHeaderHandler(BCRSDK sdk, String[] updateUrls) {
		urls = updateUrls;
	}

	@Override
	public final void handleResponse(HttpURLConnection connection)
			throws BaseException {
		String libUrl = connection.getHeaderField("X-IS-LIB-UPDATE-URL");
		String tmpltUrl = connection.getHeaderField("X-IS-SDK-TMPLT-UPDATE-URL");

		urls[0] = libUrl;
		urls[1] = tmpltUrl;
	}

}
