package com.renvitia.inticaremr.lib.util;

import android.util.Log;

import com.renvitia.inticaremr.lib.define.Constant;

/**
 * Static wrapper over android.util.Log. Verbose, debug, info and the personal trace level y are
 * written only while Constant.IS_DEBUG is true; warnings and errors are always written. A null
 * message is logged as "null" instead of making Log throw.
 */
public class HiLog {

    public static void v(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.v(tag, text(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.d(tag, text(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.i(tag, text(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, text(msg), tr);
    }

    /**
     * Temporary developer trace; written at debug level under the same switch as d.
     */
    public static void y(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.d(tag, text(msg));
        }
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }
}
