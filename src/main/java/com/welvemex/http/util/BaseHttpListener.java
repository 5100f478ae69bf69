/*
 * Callbacks that do nothing, for subclasses to override one by one.
 */
package com.welvemex.http.util;

public class BaseHttpListener {
    protected BaseHttpListener() {
    }

    public void onStart() {
    }

    public void onFailed(String reason) {
    }

    public void onFinish() {
    }
}
