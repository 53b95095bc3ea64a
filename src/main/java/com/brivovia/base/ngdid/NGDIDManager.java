/*
 * Saves the WSG key and server base URL into the multi-process SharedPreferences file named NGDID,
 * under the keys wsg_key and base_server_url, for later reads by those keys.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.base.common.util.Logger;

/**
 * BaseSDK初始化类
 * 提供init方法将配置保存到SharedPreferences
 */
public class NGDIDManager {
    private final static String TAG = NGDIDManager.class.getSimpleName();

    public static final String SHARE_PREFERENCE_NAME = "NGDID";
    public static final String WSG_KEY = "wsg_key";
    public static final String BASE_SERVER_URL_KEY = "base_server_url";

    /**
     * 初始化
     *
     * @param wsgKey WSG密钥
     */
    public static void init(Context context, String wsgKey, String serverBaseUrl) {
        // 变量定义
        SharedPreferences sp;
        SharedPreferences.Editor edit;

        // 初始化流程
        try {
            Logger.debug(context, TAG, "Start to init BaseSDK.");
            // 将相关数据保存到缓存
            sp = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
            edit = sp.edit();
            edit.putString(WSG_KEY, wsgKey);
            edit.putString(BASE_SERVER_URL_KEY, serverBaseUrl);
            // commit writes synchronously, so the values are stored before init returns.
            edit.commit();
        } catch (Exception e) {
            // Any exception, for example from a null context, is only logged and not rethrown.
            Logger.error(TAG, e, "Failed to init BaseSDK.");
        }
    }
}
