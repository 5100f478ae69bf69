package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi push's PushMessageReceiver: the app's receiver (manifest action
 * {@value MiPushClient#ACTION_RECEIVE_MESSAGE}) gets each message and command result through these callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			MiPushMessage m = (MiPushMessage) message;
			if (m.getPassThrough() == 1) {
				onReceivePassThroughMessage(context, m);
			} else {
				onNotificationMessageArrived(context, m);
			}
		} else if (message instanceof MiPushCommandMessage) {
			MiPushCommandMessage m = (MiPushCommandMessage) message;
			if (MiPushClient.COMMAND_REGISTER.equals(m.getCommand())) {
				onReceiveRegisterResult(context, m);
			}
			onCommandResult(context, m);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	/**
	 * Never called here; the SDK calls it when a notification is tapped.
	 */
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
