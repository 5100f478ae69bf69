package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing, not rebuilt): it takes no payment and answers every
 * order with the status in {@link #resultStatus}, unpaid ("6001", cancelled) unless a test sets it.
 */
public class PayTask {

	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK does, so it is called off the main thread. */
	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
