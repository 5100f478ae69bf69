/*
 * Adapts the asynchronous response callbacks to a BaseHttpListener and to JSON. Start, finish and
 * failure are passed to the optional listener before the base handler runs. A success body is
 * parsed into a JSONObject for subclasses.
 */
package com.welvemex.http.util;

import com.welvemex.http.core.AsyncHttpResponseHandler;
import com.welvemex.util.UIUtils;

import org.json.JSONObject;

public class AutoHttpResponseHandler extends AsyncHttpResponseHandler {
    private BaseHttpListener listener;

    public AutoHttpResponseHandler(BaseHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (null != listener) {
            listener.onStart();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        if (null != listener) {
            listener.onFinish();
        }
        super.onFinish();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (null != error) {
            error.printStackTrace();
        }

        // The listener gets only the content text, not the throwable, and a null listener is
        // allowed in every callback.
        if (null != listener) {
            listener.onFailed(content);
        }
        super.onFailure(error, content);
    }

    @Override
    @Deprecated
    public void onSuccess(String content) {
        JSONObject response;
        try {
            response = new JSONObject(content);
        } catch (Exception e) {
            // A body that is not valid JSON becomes a failure with a localized message. The return
            // then skips both the JSON hook and the base success callback.
            onFailure(e, UIUtils.getString("qmy_http_ex_not_json"));
            return;
        }

        onSuccess(response);
        super.onSuccess(content);
    }

    /**
     * Empty hook for subclasses to override. It runs only with a parsed object, and before the
     * base handler's success callback.
     */
    public void onSuccess(JSONObject jo) {
    }
}
