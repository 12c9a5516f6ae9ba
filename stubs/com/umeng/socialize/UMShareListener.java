/*
 * Stand-in for com.umeng.socialize.UMShareListener of the UMeng share SDK (not served by any
 * public registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Answers a ShareAction.share().
 */
public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
