package com.tordelin.voip.api;

import android.database.Cursor;

/**
 * One account's status as the SIP service reports it: whether the stack holds it and its last registration.
 */
public class SipProfileState {
    /**
     * Column order of the status rows DBProvider builds; the constructor reads by name.
     */
    public static final String[] FULL_PROJECTION = { "id", "active", "status_code", "expires" };

    private final boolean active;
    private final int statusCode;
    private final int expires;

    public SipProfileState(Cursor c) {
        active = c.getInt(c.getColumnIndex("active")) != 0;
        statusCode = c.getInt(c.getColumnIndex("status_code"));
        expires = c.getInt(c.getColumnIndex("expires"));
    }

    public boolean isActive() {
        return active;
    }

    /** Active and registered with the server. */
    public boolean isValidForCall() {
        // 200 is the last registration's SIP status; SipService reports expires -1 for an account
        // that is out of the stack, so such an account never qualifies.
        return active && statusCode == 200 && expires > 0;
    }
}
