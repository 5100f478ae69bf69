package com.pelrofen.sdk;

import android.content.Context;

/** Checks the key on the licence server again while a kept grant is in use; a refusal drops it. */
final class ServerAuthTask implements Runnable {

	private final AuthManager authManager;
	private final Context context;
	private final String packageName;
	private final String key;
	private final String signature;

	ServerAuthTask(AuthManager authManager, Context context, String packageName, String key,
			String signature) {
		this.authManager = authManager;
		this.context = context;
		this.packageName = packageName;
		this.key = key;
		this.signature = signature;
	}

	@Override
	public void run() {
		// The result is dropped; the effect is the kept grant being replaced or removed. This does
		// network I/O, which Android refuses on the main thread.
		authManager.checkAuthOnServer(context, packageName, key, signature);
	}
}
