/*
 * Callback pair reporting a connection outcome: failure with a code, or success.
 */
package com.tordelin.lib;

public interface ConnectionListener {
    
    public abstract void onConnectionFailed(final int errorCode);
    public abstract void onConnectionSuccessful();
}
