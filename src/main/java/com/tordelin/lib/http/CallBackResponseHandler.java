/*
 * Maps the callback server's JSON reply to CallBackListener calls: a respCode of 0 inside result
 * means success, and any other value is a failure with that code.
 */
package com.tordelin.lib.http;

import com.tordelin.lib.CallBackListener;
import com.tordelin.lib.http.core.JsonResponseHandler;

import org.json.JSONObject;

/**
 * 回拨的JsonResponseHandler
 */
final class CallBackResponseHandler extends JsonResponseHandler {

    private final CallBackListener listener;

    CallBackResponseHandler(CallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleResponse(JSONObject response) {
        response = response.optJSONObject("result");
        // A missing result object or a missing respCode both give -1.
        final int code = response == null ? -1 : response.optInt("respCode", -1);
        if (code == 0) {
            listener.onCallBackSuccess();
        } else {
            listener.onCallBackFailed(code);
        }
        // The superclass receives the inner result object, not the full reply.
        super.handleResponse(response);
    }

    @Override
    public final void onFailure(Throwable error, String message) {
        // Transport failures report -1, the same as a missing code.
        listener.onCallBackFailed(-1);
        super.onFailure(error, message);
    }
}
