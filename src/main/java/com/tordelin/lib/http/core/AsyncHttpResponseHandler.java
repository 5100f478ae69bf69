package com.tordelin.lib.http.core;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Takes a request's outcome on the request thread (HttpRequestTask) and hands it to the thread that created the
 * handler: a reply below 300 as its body, anything else to onFailure.
 */
public class AsyncHttpResponseHandler {
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;

    private final Handler handler;

    public AsyncHttpResponseHandler() {
        // The handler is created with this object so that each message it receives comes back to
        // handleMessage.
        handler = new MainThreadHandler(this);
    }

    /** Nothing in the library waits for a request to start. */
    void sendStartMessage() {
    }

    /** Nothing in the library waits for a request to finish. */
    void sendFinishMessage() {
    }

    void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // The whole body is read as UTF-8 on the request thread before the status is checked, so a
        // failure also carries the error body; a reply with no entity gives null.
        String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        // Redirects count as failures too: only status codes below 300 reach handleSuccess.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
        } else {
            handler.sendMessage(handler.obtainMessage(SUCCESS, body));
        }
    }

    void sendFailureMessage(Throwable error, String content) {
        // The error and the body travel as a two-element array, which handleMessage unpacks in
        // that order.
        handler.sendMessage(handler.obtainMessage(FAILURE, new Object[] { error, content }));
    }

    void sendFailureMessage(Throwable error, byte[] content) {
        // These bytes are decoded with the platform's default charset, not as UTF-8 like a reply
        // body.
        sendFailureMessage(error, content == null ? null : new String(content));
    }

    void handleMessage(Message message) {
        if (message.what == SUCCESS) {
            handleSuccess((String) message.obj);
        } else {
            Object[] failure = (Object[]) message.obj;
            onFailure((Throwable) failure[0], (String) failure[1]);
        }
    }

    /** A reply's body, on the handler's thread. */
    void handleSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
