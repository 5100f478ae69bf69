/*
 * Asynchronous HTTP POST client over Apache DefaultHttpClient: the constructor sets timeouts, pool
 * limits, the http and https schemes, a header interceptor, a gzip response interceptor and a
 * retry handler. post wraps the parameters' entity in an HttpPost and runs it on a cached thread
 * pool through HttpRequestTask, which reports to the given response handler. addHeader fills a
 * package-visible map, and the request interceptor is handed this client.
 */
package com.tordelin.lib.http.core;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * 异步http请求客户端
 */
public final class AsyncHttpClient {

    
    private final HttpContext httpContext;
    private final DefaultHttpClient httpClient;
    private final Map contextHeaders;
    /**
     * Package-visible so other classes in this package can reach it; filled by addHeader.
     */
    final Map headers;

    private ThreadPoolExecutor threadPool;

    public AsyncHttpClient() {
        BasicHttpParams basichttpparams = new BasicHttpParams();
        // timeout is 10000 ms and applies to waiting for a pooled connection, to connecting and to
        // socket reads; the static fields are initialised before any instance is built, even
        // though they are declared below.
        ConnManagerParams.setTimeout(basichttpparams, timeout);
        ConnManagerParams.setMaxConnectionsPerRoute(basichttpparams, new ConnPerRouteBean(maxConnectionsPerRoute));
        // Allows up to 10 connections per route and 10 in total, shared through the thread-safe
        // connection manager.
        ConnManagerParams.setMaxTotalConnections(basichttpparams, 10);
        HttpConnectionParams.setSoTimeout(basichttpparams, timeout);
        HttpConnectionParams.setConnectionTimeout(basichttpparams, timeout);
        HttpConnectionParams.setTcpNoDelay(basichttpparams, true);
        HttpConnectionParams.setSocketBufferSize(basichttpparams, 8192);
        HttpProtocolParams.setVersion(basichttpparams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(basichttpparams, String.format("android-async-http/%s (http://loopj.com/android-async-http)", "1.4.3"));
        SchemeRegistry schemeregistry = new SchemeRegistry();
        schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeregistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager threadsafeclientconnmanager = new ThreadSafeClientConnManager(basichttpparams, schemeregistry);
        // One synchronized context is shared by every request this client runs on its pool
        // threads.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        httpClient = new DefaultHttpClient(threadsafeclientconnmanager, basichttpparams);
        httpClient.addRequestInterceptor(new HeaderRequestInterceptor(this));
        httpClient.addResponseInterceptor(new GzipResponseInterceptor(this));
        httpClient.setHttpRequestRetryHandler(new RetryHandler());
        // A cached pool creates threads as needed, so several posts can run at once, limited only
        // by the connection caps.
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        contextHeaders = new WeakHashMap();
        headers = new HashMap();
    }

    public final void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // With null params, or params that yield no entity, the POST is sent without a body.
        HttpEntity httpentity = null;
        if (params != null)
            httpentity = params.getEntity();
        HttpPost httppost = new HttpPost(url);
        if (httpentity != null)
            httppost.setEntity(httpentity);
        threadPool.submit(new HttpRequestTask(httpClient, httpContext, httppost, responseHandler));
    }
    
    public final void addHeader(String header, String value) {
        headers.put(header, value);
    }

    private static int maxConnectionsPerRoute = 10;
    private static int timeout = 10000;
}
