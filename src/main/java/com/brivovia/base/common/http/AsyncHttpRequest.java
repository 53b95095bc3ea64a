/*
 * Sends one JSON POST with HttpURLConnection and reports the outcome to a
 * ResponseHandlerInterface. run calls makeRequestWithRetries, which repeats makeRequest on I/O
 * failures. makeRequest itself delivers the success callback or an HTTP error status. A failure
 * that uses up the retries propagates back to run and is reported with _httpStatusCode, a field
 * shared across attempts that holds either a real HTTP status or a negative HttpConts code. cancel
 * may be called from another thread; the worker checks the flag before starting, after connecting
 * and on I/O errors, and then stops without a further callback.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import com.brivovia.base.common.util.Logger;
import com.brivovia.base.common.util.NetworkUtil;
import com.brivovia.base.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used to perform basic HttpUrlConnection requests in a Thread,although it can be executed on it's own 
 */
public class AsyncHttpRequest implements Runnable {
    private static final String TAG = "AsyncHttpRequest";
    /**
     * Atomic so a cancel from another thread is seen by the worker; the shown code only ever sets
     * it to true.
     */
    private final AtomicBoolean isCancelled = new AtomicBoolean();
    private int executionCount;
    private final Context context;
    private final String url;
    private final String body;
    private final ResponseHandlerInterface responseHandler;
    private volatile boolean isFinished;
    
    private HttpURLConnection _httpUrlConnection = null;
    /**
     * Starts at ERR_NO_NEWORK and is rewritten by each attempt, so the failure callback carries
     * the last attempt's outcome.
     */
    private int _httpStatusCode = HttpConts.ERR_NO_NEWORK;
    
    public AsyncHttpRequest(Context context, String url,String body,ResponseHandlerInterface responseHandler) {
        this.context = Utils.notNull(context, "context");
        this.url = Utils.notNull(url, "url");
        this.body = Utils.notNull(body, "body");
        this.responseHandler = Utils.notNull(responseHandler, "responseHandler");
        init();
    }
    
    private void init() {
        executionCount = 0;
    }
    
    @Override
    public void run() {
        // A request cancelled before the pool started it does nothing; cancel has already sent
        // ERR_CANCEL.
        if(isCancelled()) {
            return ;
        }
        try {
            makeRequestWithRetries();
        }
        catch(Exception e) {
            // Skipped after cancellation so the handler does not get a second failure besides
            // ERR_CANCEL.
            if(!isCancelled()) {
                responseHandler.sendFailureMessage(_httpStatusCode, null, e);
            }else{
                Logger.error(TAG, e, "makeRequestWithRetries returned error");
            }
            
        }
        if(!isCancelled()) {
            isFinished = true;
        }
    }
    
    private void makeRequestWithRetries() throws IOException {
        boolean retry = true;
        IOException cause = null;

        while (retry) {
            try {
                makeRequest();// 开始请求
                return;
            } catch (UnknownHostException e) {
                cause = new IOException("UnknownHostException exception: " + e.getMessage());
                retry = retriable(++executionCount);
                // Overrides the ERR_UNKNOW_ERROR that makeRequest's catch set, since
                // UnknownHostException is an IOException.
                _httpStatusCode = HttpConts.ERR_UNKNOW_HOST;
            } catch (IOException e) {
                if(!isCancelled()) {
                    cause = e;
                    retry = retriable(++executionCount);
                    // Keeps ERR_NO_NEWORK from a failed network check so the final failure reports
                    // it.
                    if(_httpStatusCode != HttpConts.ERR_NO_NEWORK) {
                        _httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
                    }
                }else{
                   return;
                }
            } catch (Exception e) {
                // catch anything else to ensure failure message is propagated
                Logger.error(TAG, e, "Unhandled exception origin cause");
                cause = new IOException("Unhandled exception: " + e.getMessage());
                _httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
                // Non-I/O failures are not retried; the loop ends at once.
                break;
            }
        }
        // Only reached after a catch has set cause.
        throw (cause);
    }
    
    private void makeRequest() throws IOException {
        // The check sits outside the try, so the ERR_NO_NEWORK set here is not rewritten by the
        // catch below.
        if(!NetworkUtil.checkNetWork(context)) {  //handle if no network available
            _httpStatusCode = HttpConts.ERR_NO_NEWORK;
            Logger.debug(context, TAG, "makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        
        try {
            URL postUrl = new URL(url);
            _httpUrlConnection = (HttpURLConnection)postUrl.openConnection();
            _httpUrlConnection.setConnectTimeout(HttpConts.DEFAULT_TIMEOUT);
            _httpUrlConnection.setReadTimeout(HttpConts.DEFAULT_TIMEOUT);
            _httpUrlConnection.setDoOutput(true);
            _httpUrlConnection.setDoInput(true);
            _httpUrlConnection.setRequestMethod("POST");
            _httpUrlConnection.setUseCaches(false);
            _httpUrlConnection.setInstanceFollowRedirects(true);
            _httpUrlConnection.setRequestProperty("Content-Type", HttpConts.CONTENT_TYPE_JSON);
            
            // This system property is process-wide, not per connection.
            System.setProperty("http.keepAlive", "false");
            _httpUrlConnection.connect();
            // Cancelled while connecting: returns normally, so the retry loop treats the attempt
            // as done and no callback follows.
            if(isCancelled()) {
                return;
            }
            DataOutputStream out = new DataOutputStream(_httpUrlConnection.getOutputStream());
            out.write(body.getBytes(HttpConts.DEFAULT_CHARSET));
            out.flush();
            // Reading the status sends the request and waits for the reply; a code below 400 goes
            // on to the body read.
            _httpStatusCode = _httpUrlConnection.getResponseCode();
            out.close();
            // An error status goes to the handler with the server's own code, and the POST is not
            // sent again.
            if(_httpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                responseHandler.sendFailureMessage(_httpStatusCode, null, new IOException("Server returned HTTP response code: " + _httpStatusCode));
                return;
            }
            // The whole reply is buffered and decoded as UTF-8, e.g. status 200 with body {"a":1}
            // reaches sendSuccessMessage as (200, that text).
            byte[] resultBytes = InputStreamTOByte(_httpUrlConnection.getInputStream());
            _httpUrlConnection.disconnect();
            String responseBody = new String(resultBytes, HttpConts.DEFAULT_CHARSET);
            responseHandler.sendSuccessMessage(_httpStatusCode, responseBody);
        }catch(IOException e) {
            if(!isCancelled()) {
                _httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
                throw e;
            }else{
                Logger.debug(context, TAG, "makeRequest--主动断开HTTP连接");
                return;
            }
        }finally {
            // Runs on every path, so each attempt releases its connection and the next one opens a
            // fresh one.
            if(null != _httpUrlConnection) {
                _httpUrlConnection.disconnect();
            }
            _httpUrlConnection = null;
        }
    }

    /**
     * Returns true while the given number of attempts has not exceeded the retry limit.
     */
    private boolean retriable(int executionCount) {
        // executionCount is incremented before the call: failures 1 to 3 return true and the
        // fourth returns false, so a request makes at most four attempts.
        return executionCount <= HttpConts.DEFAULT_RETRY_TIME;
    }
     
    private static byte[] InputStreamTOByte(InputStream in) throws IOException{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int count = -1;  
        // Copies in 1024-byte chunks until read returns -1; an empty stream gives an empty array.
        while((count = in.read(data,0,1024)) != -1)  
            outStream.write(data, 0, count);  
         
        return outStream.toByteArray();  
    }
    
    /**
     * Returns true if this request was cancelled before it completed normally.
     */
    public boolean isCancelled() {
        return isCancelled.get();
    }
    
    /**
     * Returns true if this request completed. Its important to note that this does not inherently mean successful completion, merely that it finished in any way.
     */
    public boolean isDone() {
        return isCancelled() || isFinished;
    }

    /**
     * Marks this request as cancelled and notifies the response handler with ERR_CANCEL.
     * @return boolean true once the request is marked as cancelled
     */
    public boolean cancel() {
        // The flag is set before notifying so the worker, once it sees it, sends no failure of its
        // own.
        isCancelled.set(true);
        responseHandler.sendFailureMessage(HttpConts.ERR_CANCEL, null, null);
        return isCancelled();
    }
}
