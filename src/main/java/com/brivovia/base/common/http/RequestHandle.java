package com.brivovia.base.common.http;

/**
 * Returned by AsyncHttpClient.post; the caller's way to reach the running request.
 */
public class RequestHandle {
    private final AsyncHttpRequest request;

    public RequestHandle(AsyncHttpRequest request) {
        this.request = request;
    }

    public boolean cancel() {
        return request.cancel();
    }

    public boolean isDone() {
        return request.isDone();
    }

    public boolean isCancelled() {
        return request.isCancelled();
    }
}
