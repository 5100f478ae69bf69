package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi push's MiPushClient (the push service can't be had). Registering gives this install a
 * registration id, kept in the app's preferences, and tells the app's receiver the result. What the push server
 * would send is handed over with {@link #sendPassThroughMessage}: a run or a test calls it to deliver a
 * pass-through message to the app's receiver.
 */
public class MiPushClient {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String COMMAND_REGISTER = "register";
	static final String EXTRA_MESSAGE = "mipush_payload";
	private static final String PREFS = "mipush";

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString("regId", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("regId", regId).putString("appId", appId).apply();
		}
		Logger.log("register " + appId + " -> " + regId);
		// Always result code 0 with a locally made id; the SDK's register can report failure.
		deliver(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0));
	}

	/** @return this install's registration id, null before registerPush */
	public static String getRegId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
	}

	/** The push server's part: delivers a pass-through message with this content to the app's receiver. */
	public static void sendPassThroughMessage(Context context, String content) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		message.setPassThrough(1);
		deliver(context, message);
	}

	private static void deliver(Context context, Serializable message) {
		context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
				.putExtra(EXTRA_MESSAGE, message));
	}
}
