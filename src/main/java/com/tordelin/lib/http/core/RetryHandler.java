package com.tordelin.lib.http.core;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request up to 5 times while it has not been sent, so that a request with a body is never sent twice;
 * a timeout or an interruption is not retried.
 */
final class RetryHandler implements HttpRequestRetryHandler {
    private static final int MAX_RETRIES = 5;

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts the attempts made so far, so a request runs at most six times, the
        // first plus five retries. A timeout is an InterruptedIOException and stops here.
        return executionCount <= MAX_RETRIES && !(exception instanceof InterruptedIOException)
                && !Boolean.TRUE.equals(context.getAttribute(ExecutionContext.HTTP_REQ_SENT));
    }
}
