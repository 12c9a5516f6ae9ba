/*
 * Stand-in for com.umeng.socialize.utils.Log of the UMeng share SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.Config;

/**
 * The share API's logger: debug messages are written only while Config.DEBUG is true.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (Config.DEBUG) {
            android.util.Log.d(tag, msg != null ? msg : "null");
        }
    }
}
