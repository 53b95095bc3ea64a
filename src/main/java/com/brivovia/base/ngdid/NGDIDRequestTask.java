/*
 * Sends one device-ID generation request: execute builds the parameter map and passes it, with a
 * Client describing the device, to AsyncHttpUtil.getJson at the generator's server base URL plus
 * the generate path. The caller's handler receives the result. App name, version, URL and the
 * context for the IMEI are read from the NGDIDGenerator singleton, so its init must have run
 * first.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brivovia.base.common.http.HttpConts;
import com.brivovia.base.common.http.JsonResponseHandler;
import com.brivovia.base.common.http.request.Client;
import com.brivovia.base.common.util.AsyncHttpUtil;

import java.util.Map;

class NGDIDRequestTask {
    private static final String URI_GENERATE_NGDID = "/base/ngdid/generate";

    public void execute(Context context, JsonResponseHandler callBack) {
            try {
				NGDIDParamenter para = NGDIDParementerUtil.build();
				para.setAppName(NGDIDGenerator.getInstance().getAppName());
				para.setAppVer(NGDIDGenerator.getInstance().getAppVer());

				Map<String, Object> params = para.toParams();
		        AsyncHttpUtil.getJson(context, 
						NGDIDGenerator.getInstance().getServerBaseUrl() + URI_GENERATE_NGDID, 
						params,
						getClient(context), 
						callBack);
            } catch (Exception e) {
                // A failure before sending is reported through the handler with ERR_UNKNOW_ERROR
                // instead of being thrown.
                if (null != callBack) {
                    callBack.sendFailureMessage(HttpConts.ERR_UNKNOW_ERROR, null, e);
                }
            }
    }

    /**
     * Returns an empty string when there is no context or the lookup throws, such as without
     * phone-state permission.
     */
    private static String getIMEI() {
    	String imei = "";
        Context context = NGDIDGenerator.getInstance().getContext();
    	if (null != context) {
			try {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != manager) {
	            	imei = manager.getDeviceId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return imei;
    }
    
	public static Client getClient(Context context) {
		Client client = new Client();
		client.os = "android";
		client.ver = "1.1";
		client.imei = getIMEI();
		
		try {
			// apiVer is the host app's versionCode and stays unset if the package lookup fails.
			client.apiVer = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Client clock in milliseconds when this client is built.
		client.appTime = System.currentTimeMillis();
		client.brand = Build.BRAND;
		client.model = Build.MODEL; 
		return client;
	}
}
