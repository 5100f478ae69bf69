/*
 * Runs an Alipay payment for one order. alipay starts a thread that blocks in PayTask.pay, takes
 * the status out of the result string and posts the listener call to the activity's UI thread.
 */
package com.welvemex.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.welvemex.data.AlipayOrderInfo;
import com.welvemex.util.UIUtils;

/** Pays a recharge order through the Alipay SDK off the main thread and tells the listener the outcome on it. */
public class Alipay {

	/**
	 * Both callbacks do nothing by default, so callers override only those they need.
	 */
	public static class AlipayListener {
		public void onPaySuccess() {
		}

		public void onPayFailed(String msg) {
		}
	}

	private final Activity activity;
	private final AlipayOrderInfo order;
	private final AlipayListener listener;

	public Alipay(Activity activity, AlipayOrderInfo order, AlipayListener listener) {
		this.activity = activity;
		this.order = order;
		this.listener = listener;
	}

	public void alipay() {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(order.getOrderString());
				// The status is the text between the first '{' and the first '}', so "x{9000}y"
				// gives "9000".
				final String status = result.substring(result.indexOf('{') + 1, result.indexOf('}'));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only status "9000" counts as success; any other status is formatted into
						// the failure message.
						if ("9000".equals(status)) {
							listener.onPaySuccess();
						} else {
							listener.onPayFailed(UIUtils.getString("qmy_pay_failed_formatter", status));
						}
					}
				});
			}
		}.start();
	}
}
