package com.pelrofen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The SDK's licence: a short key is checked by the licence server, which grants the app (package
 * and signing certificate) until an expiry date and hands over the key for the engine. The grant is
 * kept as AUTHINFO: package, signature, expiry (ms) and engine key, one a line. The licence
 * server's address is the system property pelrofen.auth.url.
 */
final class AuthManager {

	private static final String TAG = "BCREngine";

	final Context context;
	final SharedPreferences prefs;
	final String vendorId;
	/** the engine key of a valid grant */
	String authResult;

	AuthManager(Context context, String vendorId) {
		this.context = context;
		this.vendorId = vendorId;
		// Private file holding CLIENT_ID, AUTHINFO and the values of putLongPref.
		prefs = context.getSharedPreferences("pelrofen_sdk", Context.MODE_PRIVATE);
	}

	/** A random id made on the first run and kept. */
	String getClientId(Context context) {
		String id = prefs.getString("CLIENT_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes at once, so the id is stored before it is sent.
			prefs.edit().putString("CLIENT_ID", id).commit();
		}
		return id;
	}

	/** A digest of the app's signing certificate, "" when it has none. */
	static String getAppSignature(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			// Only the first certificate counts; a package without one gives "" as below.
			if (signatures != null && signatures.length > 0) {
				return BaseHttpClient.toMD516(signatures[0].toCharsString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package " + packageName);
		}
		return "";
	}

	/** 0 and the engine key when the grant is this app's and still runs, else the SDK_INIT_* error. */
	int verifyAuthInfo(String authInfo, String signature) {
		// split drops trailing empty strings, so a grant ending in a line break still has 4 parts,
		// but an empty engine key leaves 3.
		String[] grant = authInfo.split("\n");
		if (grant.length != 4) {
			return BCRSDK.SDK_INIT_KEY_ERROR;
		}
		if (!grant[0].equals(context.getPackageName())) {
			return BCRSDK.SDK_INIT_APP_PKG_ERROR;
		}
		if (!grant[1].equals(signature)) {
			return BCRSDK.SDK_INIT_APP_SIG_ERROR;
		}
		// The checks run in order: part count, package, signature, expiry. A non-number expiry
		// counts as a key error, and authResult changes only on success.
		try {
			if (Long.parseLong(grant[2]) < System.currentTimeMillis()) {
				return BCRSDK.SDK_INIT_EXPIRE_ERROR;
			}
		} catch (NumberFormatException e) {
			return BCRSDK.SDK_INIT_KEY_ERROR;
		}
		authResult = grant[3];
		return BCRSDK.SDK_INIT_OK;
	}

	/**
	 * Asks the licence server about the key. It answers its code on the first line, and on 0 the
	 * grant on the next ones, which is kept; a refusal drops any kept grant. An unreachable server
	 * gives SDK_INIT_ERROR_INITIALIZE.
	 */
	int checkAuthOnServer(Context context, String packageName, String key, String signature) {
		// A one-slot array, since the anonymous handler can only reach effectively final locals.
		final String[] answer = new String[1];
		String url = System.getProperty("pelrofen.auth.url", BaseHttpClient.SERVICE_URL)
				+ "/check_auth?pkg=" + encode(packageName) + "&key=" + encode(key) + "&sig="
				+ encode(signature) + "&client_id=" + encode(getClientId(context))
				+ "&vendor_id=" + encode(vendorId);
		try {
			// Method -1 takes url whole; 3000 ms bounds both connect and read.
			new BaseHttpClient() {
			}.operation(url, new BaseHttpClient.ResponseHandler() {
				@Override
				public void handleResponse(HttpURLConnection connection) throws BaseException {
					answer[0] = BaseHttpClient.readBody(connection);
				}
			}, -1, 3000);
		} catch (BaseException e) {
			Log.w(TAG, "licence server not reached", e);
			return BCRSDK.SDK_INIT_ERROR_INITIALIZE;
		}
		String[] lines = answer[0].trim().split("\n", 2);
		int code;
		try {
			// A non-number first line, like an unreachable server, returns before the kept grant
			// is touched.
			code = Integer.parseInt(lines[0].trim());
		} catch (NumberFormatException e) {
			return BCRSDK.SDK_INIT_ERROR_INITIALIZE;
		}
		// Code 0 with no grant lines counts as a key error; a grant failing verifyAuthInfo gives
		// that error instead.
		if (code == BCRSDK.SDK_INIT_OK && lines.length == 2) {
			code = verifyAuthInfo(lines[1], signature);
		} else if (code == BCRSDK.SDK_INIT_OK) {
			code = BCRSDK.SDK_INIT_KEY_ERROR;
		}
		if (code == BCRSDK.SDK_INIT_OK) {
			prefs.edit().putString("AUTHINFO", lines[1]).commit();
		} else {
			// Any refusal, the server's or verifyAuthInfo's, removes the kept grant.
			prefs.edit().remove("AUTHINFO").commit();
		}
		return code;
	}

	long getLongPref(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	void putLongPref(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	private static String encode(String text) {
		try {
			// Percent-encodes so '&', '=' or spaces in a value can't break the query.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
