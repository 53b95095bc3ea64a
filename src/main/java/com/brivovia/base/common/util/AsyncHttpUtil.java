/*
 * Builds the JSON request body from a device Client and a parameter map, and POSTs it through a
 * single shared AsyncHttpClient; the reply goes to the given JsonResponseHandler.
 */
package com.brivovia.base.common.util;

import android.content.Context;

import com.brivovia.base.common.http.AsyncHttpClient;
import com.brivovia.base.common.http.JsonResponseHandler;
import com.brivovia.base.common.http.request.Client;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AsyncHttpUtil {
    /**
     * One client serves every call, so all requests go through the same AsyncHttpClient instance.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * POSTs {"client": {...}, "params": {...}} to url; params with null values are left out. The
     * handler gets the reply.
     */
    public static void getJson(Context context, String url, Map<String, Object> params, Client client,
            JsonResponseHandler responseHandler) throws JSONException {
        JSONObject clientJson = new JSONObject();
        // org.json's put with a null value removes the key, so a null Client field is absent from
        // "client" rather than sent as null.
        clientJson.put("os", client.os);
        clientJson.put("ver", client.ver);
        clientJson.put("imei", client.imei);
        clientJson.put("apiVer", client.apiVer);
        clientJson.put("appTime", client.appTime);
        clientJson.put("brand", client.brand);
        clientJson.put("model", client.model);

        JSONObject paramsJson = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (null != entry.getValue()) {
                paramsJson.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject body = new JSONObject();
        body.put("client", clientJson);
        body.put("params", paramsJson);
        // For params {imei=42, sim=null} the body is {"client":{...},"params":{"imei":"42"}}.
        AsyncHttpUtil.client.post(context, url, body.toString(), responseHandler);
    }
}
