/*
 * Background thread started by SipUserAgent.init that first starts QMService with the SIP service
 * action, then binds to it with BIND_AUTO_CREATE through the agent's SipServiceConnection, whose
 * callbacks later set the agent's service field.
 */
package com.tordelin.voip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tordelin.lib.QMService;

final class SipStartThread extends Thread {
	final SipUserAgent manager;

	SipStartThread(SipUserAgent sipUserAgent, String name) {
		super(name);
		manager = sipUserAgent;
	}

	@Override
	public final void run() {
		try {
			// Start service
			Intent serviceIntent = new Intent(manager.context,
					QMService.class);
			serviceIntent
					.setAction("com.tordelin.voip.service.SipService");
			// The component name is built from the context's own class, which after init is the
			// Application passed to it.
			serviceIntent.putExtra("outgoing_activity", new ComponentName(
					manager.context, manager.context.getClass()));
			manager.context.startService(serviceIntent);

			// Connect to service
			Intent sipService = new Intent(manager.context, QMService.class);
			manager.context.bindService(sipService, manager.connection, Context.BIND_AUTO_CREATE);// 启动服务
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
