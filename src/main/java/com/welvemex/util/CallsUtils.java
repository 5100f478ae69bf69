package com.welvemex.util;

import android.content.Context;

public class CallsUtils {
    /**
     * 获取通话状态
     */
    public static final String getStringCallState(int callState, Context context) {
        String stringState = "";
        switch (callState) {
            case 0:
                stringState = UIUtils.getString("qmy_call_state_null");
                break;

            case 2:
                stringState = UIUtils.getString("qmy_call_state_incoming");
                break;

            case 3:
                stringState = UIUtils.getString("qmy_call_state_early");
                break;

            case 4:
                stringState = UIUtils.getString("qmy_call_state_connecting");
                break;

            case 5:
                stringState = UIUtils.getString("qmy_call_state_confirmed");
                break;

            case 6:
                stringState = UIUtils.getString("qmy_call_state_disconnected");
                break;

            case 1:
                stringState = UIUtils.getString("qmy_call_state_calling");
                break;
        }

        return stringState;
    }
}
