/*
 * Stand-in for the Baidu LBS SDK class com.baidu.location.LocationClientOption (not served by any
 * public registry). Written from the app's callers; not the SDK's code.
 */
package com.baidu.location;

/**
 * How often a LocationClient reports and whether it may use GPS.
 */
public class LocationClientOption {

    private int scanSpan = 1000;
    private boolean openGps = true;

    /**
     * Interval between fixes in ms; values under 1000 are raised to 1000.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        // Values under 1000 are raised to 1000 here. In the Baidu SDK, a span under 1000 ms,
        // including its default of 0, asks for one fix only.
        return Math.max(1000, scanSpan);
    }

    /**
     * Whether the GPS provider may be used besides the network provider.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }
}
