package com.tordelin.voip.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the SIP service offers to its clients through its binder (SipServiceStub).
 */
public interface SipServiceInterface extends IInterface {
    /**
     * Calls a number or SIP URI from a stored account; options may hold the bundle "opt_call_extra_headers" of
     * SIP headers to send with the INVITE.
     */
    void makeCall(String callee, int accountId, Bundle options) throws RemoteException;

    void hangup(int callId, int code) throws RemoteException;

    /** Sends the DTMF digit of a KeyEvent key code (0-9, *, #) on the call. */
    void sendDtmf(int callId, int keyCode) throws RemoteException;

    /**
     * true silences the microphone for every call; false restores it.
     */
    void setMicrophoneMute(boolean on) throws RemoteException;

    /**
     * Switches the device's speakerphone, not one call's audio.
     */
    void setSpeakerphoneOn(boolean on) throws RemoteException;
}
