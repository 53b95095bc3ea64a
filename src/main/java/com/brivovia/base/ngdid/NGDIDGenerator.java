/*
 * Keeps one process-wide generator that holds the context, app name, app version and server base
 * URL given to init, and obtains a device ID for them. getNGDID and clear reach NGDIDStroage only
 * while a context is set. requestNGDID starts at most one NGDIDRequestTask at a time, guarded by
 * the request state, and reports the outcome through the single stored ICallback, which is cleared
 * after its first use. init must run first; without a context, getNGDID returns null and
 * requestNGDID returns false.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.base.common.http.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NGDIDGenerator {
    
    private static final String TAG = "NGDIDGenerator";

    /**
     * Only REQUESTING blocks a new request; FINISH and ERROR let the next call start another.
     */
    private enum NGDID_REQUEST_STATE {
        NGDID_REQUEST_STATE_UNKNOWN,
        NGDID_REQUEST_STATE_REQUESTING, 
        NGDID_REQUEST_STATE_FINISH,
        NGDID_REQUEST_STATE_ERROR
    }
    
    
    
    private Context mContext = null;
    private String mAppName;
    private String mAppVer;
    private String mServerBaseUrl;

    /**
     * Volatile because the response handler writes it later, outside the lock that requestNGDID
     * holds.
     */
    private volatile NGDID_REQUEST_STATE mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_UNKNOWN;
    
    public interface ICallback {
        void onGenerateFinished(String ngdid);
        /**
         * stateCode is the status the HTTP handler passed on; errorType is -1 when the request
         * failed and -2 when the response lacked or broke the expected data.
         */
        void onGenerateError(int stateCode, int errorType, String description);
    }
    
    private NGDIDGenerator() {
    }
    
    public String getAppName() {
    	return mAppName;
    }
    
    public String getAppVer() {
    	return mAppVer;
    }
    
    public String getServerBaseUrl() {
    	return mServerBaseUrl;
    }
    
    private static NGDIDGenerator mInstance = null;
    
    public static NGDIDGenerator getInstance() {
        if (null == mInstance) {
            synchronized (NGDIDGenerator.class) {
                if (null == mInstance) {
                    mInstance = new NGDIDGenerator();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Returns false and keeps the earlier values when any argument is null or empty; a later
     * successful call overwrites all four.
     */
    public boolean init(Context context, String appName, String appVer, String serverBaseUrl) {
        Log.d(TAG, "init");
        if (null == context || TextUtils.isEmpty(appName) || TextUtils.isEmpty(appVer) 
        		|| TextUtils.isEmpty(serverBaseUrl)) {
            return false;
        }
        this.mContext = context;
        this.mAppName = appName;
        this.mAppVer = appVer;
        this.mServerBaseUrl = serverBaseUrl;
        return true;
    }
    
    /**
     * Dropping the callback means a response still in flight notifies nobody.
     */
    public void uninit() {
        Log.d(TAG, "uninit");
        this.mContext = null;
        this.mAppName = null;
        this.mAppVer = null;
        this.mCallback = null;
    }
    
    public Context getContext() {
        return this.mContext;
    }

    public String getNGDID() {
		if (null != this.mContext) {
			return NGDIDStroage.getInstance().get();
		}
    	return null;
    }

    public void clear() {
		if (null != this.mContext) {
    		NGDIDStroage.getInstance().clear();
		}
    }

    private ICallback mCallback;
    /**
     * Returns true only when a new request was started. The callback is stored before the checks,
     * so it replaces any earlier one even when false is returned: a call made during a request
     * gets that request's result, and a call made when an ID is already stored is not notified.
     */
    public synchronized boolean requestNGDID(final ICallback callback) {
        Log.d(TAG, "requestNGDID");
    	if (null != mContext) {
    		this.mCallback = callback;
    		String ngdid = NGDIDStroage.getInstance().get();
    		if (TextUtils.isEmpty(ngdid) && mNGDIDState != NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_REQUESTING) {
        		mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_REQUESTING;
        		// The handler reads mCallback when the response arrives, not the callback
        		// argument, so the latest stored callback is the one notified.
        		new NGDIDRequestTask().execute(mContext, new JsonResponseHandler() {
        			@Override
        			public void onSuccess(JSONObject response, int statusCode, String resultStr) {
        				// The state leaves REQUESTING before parsing, so even a malformed response
        				// allows a new request.
        				mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_FINISH;
        				try {
							if (null != response && null != response.optJSONObject("data") &&
									null != response.optJSONObject("data").optString("ngdid")) {
                                // getString throws JSONException when data has no ngdid, which the
                                // catch below reports as error type -2.
                                String result = response.getJSONObject("data").getString("ngdid");
                                String oldNGDID = NGDIDStroage.getInstance().get();
                                // If an ID was stored while this request ran, that ID is kept and
                                // reported in place of the new one.
                                if (TextUtils.isEmpty(oldNGDID)) {
                                    Log.d(TAG, "requestNGDID, onRequestFinished save result=" + result);
                                	NGDIDStroage.getInstance().save(result);
                                } else {
                                    Log.d(TAG, "requestNGDID, onRequestFinished use oldNGDID=" + oldNGDID);
                                	result = oldNGDID;
                                }
                                if (null != mCallback) {
                                    mCallback.onGenerateFinished(result);
                                    mCallback = null;
                                }
							} else {
                                if (null != mCallback) {
                                    mCallback.onGenerateError(statusCode, -2, 
                                    		String.format("Response error.Response String:%s", 
                                    				resultStr));
                                    mCallback = null;
                                }
							}
                        } catch (JSONException e) {
                            if (null != mCallback) {
                                mCallback.onGenerateError(statusCode, -2, 
                                		String.format("Response error while json parsing.Response String:%s", 
                                				resultStr));
                                mCallback = null;
                            }
                            Log.e(TAG, "Failed to get NGDID.JSON parse exception.");
        				}
        			}
        		    @Override
        			public void onFailure(JSONObject response, int statusCode, String resultStr, Throwable throwable) {
        		    	// ERROR lets the next requestNGDID call retry.
        		    	mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_ERROR;
						if (null != mCallback) {
							// A null throwable leaves the exception text empty.
							mCallback.onGenerateError(statusCode, -1, 
									String.format("Request error.Response String:%s,Exeption:%s", 
											resultStr,null != throwable ? throwable.getMessage() : ""));
							mCallback = null;
						}
					}
        		}); 
        		return true;
    		}
    	}
    	return false;
    }

}
