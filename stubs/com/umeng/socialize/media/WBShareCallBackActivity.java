/*
 * Stand-in for com.umeng.socialize.media.WBShareCallBackActivity of the UMeng share SDK (not
 * served by any public registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen a Weibo share returns to. No share reaches Weibo without the SDK, so there is never a
 * result to hand on: the screen closes at once.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
