/*
 * Reports whether an active network exists and is connected.
 */
package com.brivovia.base.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Returns true while the device has a connected network.
     */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, info stays null and the result is
        // false.
        NetworkInfo info = null != manager ? manager.getActiveNetworkInfo() : null;
        return null != info && info.isConnected();
    }
}
