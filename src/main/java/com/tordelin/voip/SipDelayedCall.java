/*
 * Places a deferred call through the user agent's service when run; SipUserAgent.sendMessage posts
 * it with a 1000 ms delay, and any exception, such as a null service by then, is only printed.
 */
package com.tordelin.voip;

import android.os.Bundle;

final class SipDelayedCall implements Runnable {
    final SipUserAgent manager;
    private final String callee;
    private final Bundle extras;

    SipDelayedCall(SipUserAgent sipUserAgent, String callee, Bundle bundle) {
        manager = sipUserAgent;
        this.callee = callee;
        extras = bundle;
    }

    @Override
	public final void run() {
        try {
            manager.service.makeCall(callee, 1, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
