/*
 * Stand-in for com.umeng.socialize.UMShareAPI of the UMeng share SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.utils.Log;

/**
 * Entry point the screens hand their activity results to. The stand-in's shares never open a
 * platform's screen, so no result belongs to it; each one is only logged.
 */
public class UMShareAPI {

    private static final String TAG = "UMShareAPI";

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Activity activity) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + ": no share waiting");
    }
}
