/*
 * Looks at each reply's entity for a gzip content coding and, when it finds one, swaps the entity
 * for a GzipEntityWrapper. Replies with no entity or no gzip coding pass through unchanged.
 */
package com.tordelin.lib.http.core;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Inflates a gzip reply (Content-Encoding: gzip) as it is read.
 */
final class GzipResponseInterceptor implements HttpResponseInterceptor {

    GzipResponseInterceptor(AsyncHttpClient client) {
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A reply without an entity, or whose entity declares no Content-Encoding, is left as it
        // is.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null) {
            for (HeaderElement element : encoding.getElements()) {
                // The header may list several codings, e.g. "gzip, identity"; the first gzip
                // element wins, and the return wraps the entity just once.
                if (element.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipEntityWrapper(entity));
                    return;
                }
            }
        }
    }
}
