/*
 * Sends the vCard code's warnings and errors to Android's log at warn and error level.
 */
package com.pelrofen.vcard;

import android.util.Log;

/** The vCard code's log. */
final class VCardLogger {

	private VCardLogger() {
	}

	static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
