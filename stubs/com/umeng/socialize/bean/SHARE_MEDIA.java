/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the UMeng share SDK (not served by any
 * public registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize.bean;

/**
 * Share targets: a WeChat chat or WeChat Moments.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
