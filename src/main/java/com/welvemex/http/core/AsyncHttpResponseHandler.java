package com.welvemex.http.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Callbacks of one request, delivered on the thread that created the handler (the main thread when
 * that one has no looper): onStart, then onSuccess or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {

	/**
	 * The looper is fixed when the handler is built, so build it on the thread that should get the
	 * callbacks.
	 */
	private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	/**
	 * what is 0 for start, 1 for success, 2 for failure and anything else for finish. Callbacks
	 * run in the order they are posted, one queue.
	 */
	void post(final int what, final Throwable error, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (what == 0) {
					onStart();
				} else if (what == 1) {
					onSuccess(content);
				} else if (what == 2) {
					onFailure(error, content);
				} else {
					onFinish();
				}
			}
		});
	}
}
