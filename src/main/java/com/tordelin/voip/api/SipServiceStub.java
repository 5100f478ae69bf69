package com.tordelin.voip.api;

import android.os.Binder;
import android.os.IBinder;

/**
 * The SIP service's binder. The service runs in the app's process, so a client gets the service's own object.
 */
public abstract class SipServiceStub extends Binder implements SipServiceInterface {
    private static final String DESCRIPTOR = "com.tordelin.voip.api.SipServiceInterface";

    public SipServiceStub() {
        // Registers this object so that queryLocalInterface finds it under the descriptor.
        attachInterface(this, DESCRIPTOR);
    }

    public static SipServiceInterface asInterface(IBinder binder) {
        // queryLocalInterface returns null for a binder from another process, so asInterface then
        // gives null.
        return binder == null ? null : (SipServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
