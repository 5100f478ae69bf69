/*
 * Turns a call state code from CallStateListener into display text, which UIUtils.getString
 * returns for a key chosen per state.
 */
package com.welvemex.util;

import android.content.Context;

import com.tordelin.lib.CallStateListener;

public class CallsUtils {
    /**
     * 获取通话状态
     */
    public static final String getStringCallState(int callState, Context context) {
        // Any code that no case below matches keeps this empty string as the result.
        String stringState = "";
        // Each case only sets the text and breaks, so a known state looks up exactly one key. For
        // example, CALL_STATE_CONFIRMED returns the text for qmy_call_state_confirmed.
        switch (callState) {
            case CallStateListener.CALL_STATE_NULL:
                stringState = UIUtils.getString("qmy_call_state_null");
                break;

            case CallStateListener.CALL_STATE_INCOMING:
                stringState = UIUtils.getString("qmy_call_state_incoming");
                break;

            case CallStateListener.CALL_STATE_EARLY:
                stringState = UIUtils.getString("qmy_call_state_early");
                break;

            case CallStateListener.CALL_STATE_CONNECTING:
                stringState = UIUtils.getString("qmy_call_state_connecting");
                break;

            case CallStateListener.CALL_STATE_CONFIRMED:
                stringState = UIUtils.getString("qmy_call_state_confirmed");
                break;

            case CallStateListener.CALL_STATE_DISCONNECTED:
                stringState = UIUtils.getString("qmy_call_state_disconnected");
                break;

            case CallStateListener.CALL_STATE_CALLING:
                stringState = UIUtils.getString("qmy_call_state_calling");
                break;
        }

        return stringState;
    }
}
