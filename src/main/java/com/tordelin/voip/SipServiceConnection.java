/*
 * Binding callback for the SIP service: on connect it stores the service interface on the shared
 * SipUserAgent and applies codec priorities; on disconnect it clears that field, so sendMessage
 * stops placing calls until the service is bound again.
 */
package com.tordelin.voip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tordelin.voip.api.SipServiceStub;

final class SipServiceConnection implements ServiceConnection {
	final SipUserAgent manager;

	SipServiceConnection(SipUserAgent sipUserAgent) {
		manager = sipUserAgent;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		manager.service = SipServiceStub.asInterface(service);
		Log.d("PjService", "onServiceConnected");
		// 连接上服务后，立即设置Codec优先级
		manager.applyCodecPriorities(manager.context);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.d("PjService", "onServiceDisconnected");
		manager.service = null;
	}
}
