package com.welvemex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

/** Answers the ringing call: the call-back leg that CallActivity has asked the server for. */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without permission to answer calls, the platform throws SecurityException; it is dropped
		// and the call keeps ringing.
		try {
			((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
		} catch (SecurityException e) {
		}
	}
}
