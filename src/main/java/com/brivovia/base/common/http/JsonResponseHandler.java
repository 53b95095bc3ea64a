/*
 * Delivers request outcomes to the thread that created the handler. sendSuccessMessage and
 * sendFailureMessage, called from a worker, parse the body as JSON, pack the values into an Object
 * array and post it. handleMessage unpacks the array on the looper thread and calls onSuccess or
 * onFailure, and any exception thrown there goes to onUserException.
 */
package com.brivovia.base.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivovia.base.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends Handler implements ResponseHandlerInterface {
    private static final String TAG = JsonResponseHandler.class.getSimpleName();
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    
    public JsonResponseHandler() {
        // Binds to the creating thread's looper, so create it on a thread that has one, such as
        // the main thread.
        super(Looper.myLooper());
    }
    
    @Override
    public void handleMessage(Message message) {
        try{
            switch(message.what) {
                case SUCCESS_MESSAGE:
                    Object[] successResponse = (Object[])message.obj;
                    // The array order is fixed by the senders: JSON, status, body, and for
                    // failures also the error at index 3.
                    if(successResponse != null && successResponse.length >= 3) {
                        onSuccess((JSONObject)successResponse[0],(Integer)successResponse[1],(String)successResponse[2]);
                    }else{
                        Logger.error(TAG, "SUCCESS_MESSAGE didn't got enough params");
                    }
                    break;
                    
                case FAILURE_MESSAGE:
                    Object[] failureResponse = (Object[])message.obj;
                    if(failureResponse != null && failureResponse.length >= 4) {
                        onFailure((JSONObject)failureResponse[0],(Integer)failureResponse[1],(String)failureResponse[2],(Throwable)failureResponse[3]);
                    }else{
                        Logger.error(TAG, "FAILURE_MESSAGE didn't got enough params");
                    }
                    break;   
            }
            
        }catch (Throwable error) {
            // Catches errors thrown by subclass callbacks as well as failed casts of a malformed
            // message.
            onUserException(error);
        }
    }
    
    /**
     * By default rethrows wrapped in RuntimeException on the looper thread; override it to handle
     * callback errors instead.
     */
    public void onUserException(Throwable error) {
        throw new RuntimeException(error);
    }
    
    public Message obtainMsg(int responseMessageId,Object responseMessageData) {
        return Message.obtain(this, responseMessageId, responseMessageData);
    }
    
    @Override
    public void sendSuccessMessage(int statusCode,String responseBody) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                // Invalid JSON is ignored: for body ok the object stays null and the raw text is
                // still delivered.
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {

            }
        }
        // statusCode is boxed to Integer here, which handleMessage casts back.
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {jsonObject,statusCode,responseBody}));
    }
    
    @Override
    public void sendFailureMessage(int statusCode, String responseBody,Throwable error) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {

            }
        }
        
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {jsonObject,statusCode,responseBody,error}));
    }
    
    protected abstract void onSuccess(JSONObject jsonObject,int statusCode, String responseBody);
    
    protected abstract void onFailure(JSONObject jsonObject,int statusCode, String responseBody,Throwable error);
}
