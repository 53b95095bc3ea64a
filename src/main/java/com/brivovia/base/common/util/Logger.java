package com.brivovia.base.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the SDK's log lines through android.util.Log.
 */
public class Logger {

    /**
     * Formats the message with String.format only when arguments are given, so a message holding
     * '%' is logged as it is.
     */
    public static void debug(Context context, String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, Throwable error, String msg) {
        Log.e(tag, msg, error);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
