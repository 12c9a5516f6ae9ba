/*
 * Wraps a Baidu LocationClient that is configured once for one fix per second with GPS on. start
 * swaps in a new listener and starts the client only if it is not already running. stop detaches
 * the listener and stops the client.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Location during a sport test: one fix a second, GPS allowed, handed to the listener given to
 * start until stop is called.
 */
public class InitBDLocation {

    private final LocationClient locationClient;
    /**
     * The one registered listener; it is kept so it can be unregistered on the next start or on
     * stop.
     */
    private BDAbstractLocationListener listener;

    public InitBDLocation(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // The scan interval in milliseconds, giving one fix per second.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    /**
     * Starts locating for listener; a listener from an earlier start is replaced.
     */
    public void start(BDAbstractLocationListener listener) {
        if (this.listener != null) {
            locationClient.unRegisterLocationListener(this.listener);
        }
        this.listener = listener;
        locationClient.registerLocationListener(listener);
        // A repeated start only swaps the listener and does not restart a client that is already
        // running.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    /**
     * Stops locating; calling it again, or before start, does nothing.
     */
    public void stop() {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
            listener = null;
        }
        // The client is stopped even when no listener was registered.
        locationClient.stop();
    }
}
