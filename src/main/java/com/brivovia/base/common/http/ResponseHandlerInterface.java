package com.brivovia.base.common.http;

/**
 * Both methods are called from the worker thread; implementations choose which thread the result
 * reaches.
 */
public interface ResponseHandlerInterface {
    /**
     * Fired when the request is completed
     * @param statusCode
     * @param responseBody
     */
    public void sendSuccessMessage(int statusCode,String responseBody);
    
    /*
     * Fired when an error occurred when trying to make a request
     */
    public void sendFailureMessage(int statusCode, String responseBody, Throwable error);
}
