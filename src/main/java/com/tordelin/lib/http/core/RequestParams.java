package com.tordelin.lib.http.core;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

/**
 * A request's body: a stream sent as it is, with its content type.
 */
public final class RequestParams {
    private InputStream body;
    private String contentType;

    /** The stream becomes the whole body; the key only names it. */
    public void put(String key, InputStream stream, String contentType) {
        // Each put replaces the stream before it; only the last one is sent.
        this.body = stream;
        this.contentType = contentType;
    }

    public HttpEntity getEntity() {
        if (body == null) {
            return null;
        }
        // Length -1 means unknown, so the body goes out chunked and the stream can be read only
        // once.
        InputStreamEntity entity = new InputStreamEntity(body, -1);
        entity.setContentType(contentType);
        return entity;
    }
}
