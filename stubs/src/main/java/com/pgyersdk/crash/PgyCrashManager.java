package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Pgyer's crash reporting (an outside reporting service): a crash is written to the log instead of
 * being uploaded, then handed on to the handler that was there before.
 */
public class PgyCrashManager {

	private static boolean registered;

	public static synchronized void register(Context context) {
		if (registered) {
			return;
		}
		registered = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				Log.e("PgyCrashManager", "crash in " + t.getName(), e);
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
