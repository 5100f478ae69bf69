package com.tordelin.voip;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.tordelin.lib.CallStateListener;
import com.tordelin.voip.api.SipServiceInterface;

/**
 * The current call: takes the SIP service's call events and tells the listener of them on the main thread, and
 * carries the in-call options (hang up, mute, speaker, DTMF) to the service.
 */
public final class CallManager {
    /**
     * Created on first use under the class lock; every caller shares this one object.
     */
    private static CallManager instance;

    /**
     * Set from any thread and read by the runnables on the main thread.
     */
    private volatile CallStateListener listener;
    /**
     * -1 means no current call; read and written only while holding this object's lock.
     */
    private int callId = -1;
    /**
     * Whether the current call reached CONFIRMED; reset on disconnect so the next call starts
     * unanswered.
     */
    private boolean answered;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /** Sets the one listener; null removes it. */
    public void addCallStateListener(CallStateListener listener) {
        this.listener = listener;
    }

    /** 1 hangs up the current call (if any), 5/6 mutes/unmutes the microphone, 9/10 turns the speaker on/off. */
    public void performCallOption(final int option) {
        SipServiceInterface service = SipUserAgent.getInstance().service;
        // Without a bound service the option is dropped and the listener hears nothing.
        if (service == null) {
            return;
        }
        try {
            if (option == 1) {
                int id = currentCall();
                if (id != -1) {
                    service.hangup(id, 0);
                }
            } else if (option == 5 || option == 6) {
                service.setMicrophoneMute(option == 5);
            } else if (option == 9 || option == 10) {
                service.setSpeakerphoneOn(option == 9);
            } else {
                // An unknown option sends nothing and tells the listener nothing.
                return;
            }
        } catch (RemoteException e) {
            Log.e("CallManager", "call option " + option, e);
            return;
        }
        // The listener is told only after the service call succeeded; option 1 matches neither
        // branch, so a hang-up is reported through onCallState instead.
        post(new Runnable() {
            @Override
            public void run() {
                CallStateListener l = listener;
                // Only 1, 5, 6, 9 and 10 get here, so option >= 9 means 9 or 10.
                if (l != null && option >= 5 && option <= 6) {
                    l.onMuteStateChanged(option == 5);
                } else if (l != null && option >= 9) {
                    l.onSpeakerStateChanged(option == 9);
                }
            }
        });
    }

    /** Sends the DTMF digit of a KeyEvent key code on the current call. */
    public void sendDtmf(int keyCode) {
        SipServiceInterface service = SipUserAgent.getInstance().service;
        int id = currentCall();
        // With no service or no current call the key is dropped.
        if (service != null && id != -1) {
            try {
                service.sendDtmf(id, keyCode);
            } catch (RemoteException e) {
                Log.e("CallManager", "dtmf " + keyCode, e);
            }
        }
    }

    /**
     * From the SIP service, on any thread: a call's new state (CallStateListener's values) and its last SIP status
     * (or the stack's error when the call could not be placed, with id -1).
     */
    public void onCallState(final int id, final int state, final int code, final String reason, final String remote) {
        final boolean failed;
        synchronized (this) {
            // Both decisions are made under the lock, so failed sees answered before the
            // disconnect resets it.
            if (state == CallStateListener.CALL_STATE_CONFIRMED) {
                answered = true;
            }
            // For example, 486 before answer gives onDialFailed; a disconnect after CONFIRMED, or
            // with a code below 300, gives onHangUp.
            failed = state == CallStateListener.CALL_STATE_DISCONNECTED && !answered && code >= 300;
            if (state == CallStateListener.CALL_STATE_DISCONNECTED) {
                answered = false;
                callId = -1;
            } else {
                // Any state other than DISCONNECTED makes this id the current call, so the latest
                // call's events take it over.
                callId = id;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                CallStateListener l = listener;
                if (l == null) {
                    return;
                }
                // onCallStateChanged always comes first, followed by at most one of the specific
                // callbacks.
                l.onCallStateChanged(state);
                if (state == CallStateListener.CALL_STATE_EARLY) {
                    l.onAlerting(remote);
                } else if (state == CallStateListener.CALL_STATE_CONFIRMED) {
                    l.onAnswer(remote);
                } else if (failed) {
                    l.onDialFailed(reason, code);
                } else if (state == CallStateListener.CALL_STATE_DISCONNECTED) {
                    l.onHangUp(reason, code);
                }
            }
        });
    }

    private synchronized int currentCall() {
        return callId;
    }

    private static void post(Runnable r) {
        // Every listener callback runs on the main thread, in the order it was posted.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
