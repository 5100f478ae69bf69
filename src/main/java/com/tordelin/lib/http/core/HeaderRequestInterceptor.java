/*
 * Runs on each outgoing request. It adds an Accept-Encoding of gzip unless the request already has
 * one, then copies every entry of the client's shared headers map onto the request.
 */
package com.tordelin.lib.http.core;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip replies and adds the client's headers to every request.
 */
final class HeaderRequestInterceptor implements HttpRequestInterceptor {
    private final AsyncHttpClient client;

    HeaderRequestInterceptor(AsyncHttpClient client) {
        this.client = client;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        // Keys and values are cast to String, and addHeader appends rather than replaces a header
        // of the same name.
        for (Object header : client.headers.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) header;
            request.addHeader((String) e.getKey(), (String) e.getValue());
        }
    }
}
