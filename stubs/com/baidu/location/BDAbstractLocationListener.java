/*
 * Stand-in for the Baidu LBS SDK class com.baidu.location.BDAbstractLocationListener (not served by
 * any public registry). Written from the app's callers; not the SDK's code.
 */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient hands on.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
