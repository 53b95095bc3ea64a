/*
 * Runs POSTs off the calling thread: post wraps its arguments in an AsyncHttpRequest, submits it
 * to a cached pool that adds threads on demand, and returns a RequestHandle on it.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
    public static final String LOG_TAG = AsyncHttpClient.class.getSimpleName();
    
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    
    public RequestHandle post(Context context,String url,String body,ResponseHandlerInterface responseHandler) {
        AsyncHttpRequest request = new AsyncHttpRequest(context, url, body, responseHandler);
        threadPool.submit(request);
        return new RequestHandle(request);
    }
}
