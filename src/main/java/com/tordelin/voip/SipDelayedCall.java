package com.tordelin.voip;

import android.os.Bundle;

final class SipDelayedCall implements Runnable {
    final SipUserAgent manager;
    private final String action;
    private final Bundle extras;

    SipDelayedCall(SipUserAgent sipUserAgent, String s, Bundle bundle) {
        manager = sipUserAgent;
        action = s;
        extras = bundle;
    }

    @Override
	public final void run() {
        try {
            // Runs 1000 ms later; if the service disconnected meanwhile, service is null and the
            // exception is only printed.
            manager.service.makeCall(action, 1, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
