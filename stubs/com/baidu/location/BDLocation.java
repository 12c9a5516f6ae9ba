/*
 * Stand-in for the Baidu LBS SDK class com.baidu.location.BDLocation (not served by any public
 * registry). Written from the app's callers; not the SDK's code. This stand-in carries the
 * device's own WGS-84 fixes, not Baidu's bd09ll coordinates.
 */
package com.baidu.location;

/**
 * One position fix.
 */
public class BDLocation {

    private double latitude;
    private double longitude;

    /**
     * Only latitude and longitude are carried here. The SDK's BDLocation also reports a location
     * type, an accuracy radius and an address.
     */
    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + "}";
    }
}
