/*
 * Runs one HTTP request on a pool thread and reports to an optional response handler: a start
 * message, then a response or a failure, and a finish message. Unknown host, socket errors and
 * socket timeouts fail at once. Other I/O errors and NullPointerExceptions are retried while the
 * client's retry handler allows; when it stops, a ConnectException carrying the last error is
 * reported. An interrupted thread skips executing or delivering, then sends only the finish
 * message.
 */
package com.tordelin.lib.http.core;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

final class HttpRequestTask implements Runnable {

    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final AsyncHttpResponseHandler responseHandler;
    private int retryCount;
    /**
     * Set for BinaryHttpResponseHandler, whose final failure is sent with a null byte array
     * instead of a text message.
     */
    private boolean customFailureMessage;

    public HttpRequestTask(AbstractHttpClient client, HttpContext context, HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
        if (responseHandler instanceof BinaryHttpResponseHandler)
            this.customFailureMessage = true;
    }

    @Override
    public final void run() {
        try {
            if (responseHandler != null)
                responseHandler.sendStartMessage();
            HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
            boolean retry = true;
            IOException currentException = null;
            
            // 按重试策略重复执行请求，直到成功或不再重试
            while (retry) {
                try {
                    if (!Thread.currentThread().isInterrupted())
                        try {
                            HttpResponse httpresponse = client.execute(request, context);
                            if (!Thread.currentThread().isInterrupted() && responseHandler != null)
                                responseHandler.sendResponseMessage(httpresponse);
                        } catch (IOException e) {
                            // An I/O error after an interruption is dropped, so the loop falls
                            // through to the finish message with no failure.
                            if (!Thread.currentThread().isInterrupted())
                                throw e;
                        }
                } catch (UnknownHostException e) {
                    if (responseHandler != null)
                        responseHandler.sendFailureMessage(e, "\u7F51\u7EDC\u9519\u8BEF");
                } catch (SocketException e) {
                    if (responseHandler != null)
                        responseHandler.sendFailureMessage(e, "\u7F51\u7EDC\u9519\u8BEF");
                } catch (SocketTimeoutException e) {
                    if (responseHandler != null)
                        responseHandler.sendFailureMessage(e, "\u8FDE\u63A5\u8D85\u65F6");
                } catch (IOException e) {
                    currentException = e;
                    // retryCount is incremented before the handler is asked, so the first retry
                    // decision sees a count of 1.
                    retry = retryHandler.retryRequest(currentException, ++retryCount, context);
                    continue;
                } catch (NullPointerException npe) {
                    // Wrapped as an IOException so that the same retry handler decides; this
                    // wrapper becomes the reported cause if retries stop.
                    IOException ioexception = new IOException((new StringBuilder("NPE in HttpClient")).append(npe.getMessage()).toString());
                    retry = retryHandler.retryRequest(ioexception, ++retryCount, context);
                    currentException = ioexception;
                    continue;
                }
                if (responseHandler != null)
                    responseHandler.sendFinishMessage();
                return;
            }
            ConnectException connectException = new ConnectException();
            connectException.initCause(currentException);
            throw connectException;
        } catch (Exception e) {
            if (responseHandler != null) {
                // Here finish is sent before failure, the reverse of the order used for failures
                // caught inside the loop.
                responseHandler.sendFinishMessage();
                if (customFailureMessage)
                    responseHandler.sendFailureMessage(e, (byte[]) null);
                else
                    responseHandler.sendFailureMessage(e, "\u7F51\u7EDC\u9519\u8BEF");
            }
        }
    }

}
