/*
 * Stand-in for com.umeng.socialize.Config of the UMeng share SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize;

/**
 * Global switches of the share API.
 */
public class Config {

    /**
     * When true, com.umeng.socialize.utils.Log writes its debug messages.
     */
    public static boolean DEBUG = false;
}
