/*
 * Wraps an HTTP entity so that reading its content decompresses gzip data.
 */
package com.tordelin.lib.http.core;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipEntityWrapper extends HttpEntityWrapper{
    
    public GzipEntityWrapper(HttpEntity httpentity) {
        super(httpentity);
    }

    public final InputStream getContent() {
        try {
            return new GZIPInputStream(wrappedEntity.getContent());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The decompressed size is unknown in advance, so -1 is reported.
     */
    public final long getContentLength() {
        return -1L;
    }

    // 原样抛出被包装实体的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased, so any Throwable passes through unchanged; the RuntimeException
        // return type only lets callers write throw, and the method never returns.
        throw (T) throwable;
    }

}
