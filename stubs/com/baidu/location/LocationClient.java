/*
 * Stand-in for the Baidu LBS SDK class com.baidu.location.LocationClient (not served by any public
 * registry). Written from the app's callers; not the SDK's code. Instead of Baidu's positioning
 * service it hands on the fixes of Android's own LocationManager (GPS and network providers); it
 * does no network work of its own.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports position fixes to the registered listeners between start() and stop(), on the main
 * thread. While GPS fixes arrive, network fixes are dropped as less precise.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    /**
     * A network fix is ignored when it was taken less than this many ms after the latest GPS fix.
     */
    private static final long GPS_PREFERRED_MS = 10 * 1000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private long lastGpsFixTime;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Subscribes to the GPS (when the option allows it) and network providers and hands on the
     * most recent last-known fix at once. Without a location permission nothing is started.
     */
    public void start() {
        if (started || locationManager == null) {
            return;
        }
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.e(TAG, "no location permission, location not started");
            return;
        }
        List<String> providers = locationManager.getAllProviders();
        long interval = option.getScanSpan();
        Location lastKnown = null;
        try {
            if (option.isOpenGps() && providers.contains(LocationManager.GPS_PROVIDER)) {
                // Updates keep coming every scan span until stop(). The span is never under 1000
                // here, so this stub never falls back to the single fix the Baidu SDK gives for a
                // span under 1000 ms.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, providerListener, Looper.getMainLooper());
                started = true;
                lastKnown = newer(lastKnown, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, providerListener, Looper.getMainLooper());
                started = true;
                lastKnown = newer(lastKnown, locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "location request failed: " + e.getMessage());
        }
        if (!started) {
            Log.e(TAG, "no location provider available");
            return;
        }
        if (lastKnown != null) {
            final Location first = lastKnown;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(first);
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        try {
            locationManager.removeUpdates(providerListener);
        } catch (SecurityException e) {
            Log.e(TAG, "location stop failed: " + e.getMessage());
        }
    }

    private void deliver(Location location) {
        if (!started || location == null) {
            return;
        }
        // Fix times are compared, so a stale last-known GPS fix does not hold back network fixes.
        long fixTime = location.getTime();
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            lastGpsFixTime = Math.max(lastGpsFixTime, fixTime);
        } else if (lastGpsFixTime != 0 && fixTime - lastGpsFixTime < GPS_PREFERRED_MS) {
            return;
        }
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.getTime() > a.getTime() ? b : a;
    }
}
