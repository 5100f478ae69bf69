/*
 * Handler that passes each message to the response handler; the no-argument super constructor
 * binds it to the Looper of the thread that constructs it.
 */
package com.tordelin.lib.http.core;

import android.os.Handler;
import android.os.Message;

final class MainThreadHandler extends Handler{
    final AsyncHttpResponseHandler responseHandler;

    MainThreadHandler(AsyncHttpResponseHandler responseHandler) {
        super();
        this.responseHandler = responseHandler;
    }

    @Override
    public final void handleMessage(Message message) {
        responseHandler.handleMessage(message);
    }
}
