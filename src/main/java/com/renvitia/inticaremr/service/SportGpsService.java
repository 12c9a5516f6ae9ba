/*
 * Tracks movement with the platform LocationManager and reports the distance between consecutive
 * fixes to a SportDistanceCallback. A bound client sets the callback, then calls startSport, which
 * picks the best enabled provider, seeds position from the last known fix and requests updates
 * every second. Each fix goes through gps_loc; pauseSport clears the previous point and gates
 * updates, and stopSport or onDestroy removes the listener.
 */
package com.renvitia.inticaremr.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.renvitia.inticaremr.lib.util.Utils;

public class SportGpsService extends Service {

    private LocationManager locationm;
    private LocationListener locationListener;
    SportDistanceCallback distance;
    /**
     * When true, incoming fixes are processed; when false, the listener drops them, so no distance
     * accrues.
     */
    private boolean pause = true;
    private double mySelf_lat;
    private double mySelf_lng;
    /**
     * Previous fix; zero in either coordinate means there is no previous point yet.
     */
    private double old_lat, old_lng;
    private final double EARTH_RADIUS = 6378137.0;
    private MyBinder myBinder = new MyBinder();

    public class MyBinder extends Binder {
        public SportGpsService getService() {
            return SportGpsService.this;
        }
    }

    public SportGpsService() {

    }

    public void startSport() {
        locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removes the listener from any earlier start, so repeated calls never leave two listeners
        // registered.
        stopSport();
        // 2.定义查询条件
        Criteria criteria = new Criteria();
        // 2.1 查询精度:高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否查询海拔：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 3.获取满足Criteria的最佳位置提供者
        String provider = locationm.getBestProvider(criteria, true);
        // With no usable provider, startSport returns without registering a listener.
        if (provider == null) {
            return;
        }
        // Either fine or coarse permission is enough; with neither, the user is told and nothing
        // is registered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utils.showToast(getApplicationContext(), "缺少权限,请在设置中打开权限", Toast.LENGTH_SHORT);
            return;
        }
        // Seeding from the last known fix can itself report a distance if a previous point
        // survived an earlier stop.
        Location location = locationm.getLastKnownLocation(provider);
        //更新gps
        gps_loc(location);
        // 4.定义位置监听器 , 监听位置改变
        locationListener = new LocationListener() {
            // 位置发生改变后调用
            public void onLocationChanged(Location location) {
                if(pause)
                    gps_loc(location);
            }

            // provider 被用户关闭后调用
            public void onProviderDisabled(String provider) {
            }

            // provider 被用户开启后调用
            public void onProviderEnabled(String provider) {
            }

            // provider 状态变化时调用
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }
        };
        // 给位置提供者设置位置监听器，每1000ms更新一次
        locationm.requestLocationUpdates(provider, 1000, 0, locationListener);
    }
    private void gps_loc(Location location) {
        if (location != null) {
            //获取纬度信息
            mySelf_lat = location.getLatitude();
            //获取经度信息
            mySelf_lng = location.getLongitude();
            Log.e("main", "mySelf_lat =" + mySelf_lat + "--mySelf_lng=" + mySelf_lng);
            Log.e("main", "old_lat =" + old_lat + "--old_lng=" + old_lng);
            // A point lying exactly on the equator or prime meridian counts as no previous point.
            if (distance != null && old_lat != 0 && old_lng != 0) {
                distance.getDistance(gps2m(old_lat, old_lng, mySelf_lat, mySelf_lng));
            }
            old_lat = mySelf_lat;
            old_lng = mySelf_lng;
        } else {
            mySelf_lat = 0.0;
            mySelf_lng = 0.0;
        }
    }

    public interface SportDistanceCallback {
        public void getDistance(double distance);
    }

    public void stopSport() {
        if (locationm != null && locationListener != null) {
            locationm.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    @Override
    public void onDestroy() {
        stopSport();
        super.onDestroy();
    }

    public void pauseSport(boolean pause) {
        // The first fix after this call only seeds the previous point, so ground covered while
        // paused is not counted.
        old_lat = 0.0;
        old_lng = 0.0;
        this.pause = pause;
    }

    //计算m
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Haversine distance in metres on a sphere of EARTH_RADIUS; for example, 0.001 degrees of
        // latitude is 0.0000174533 rad, times 6378137 gives about 111.3195 m.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, so 111.31949 becomes 111.3195.
        s = Math.round(s * 10000) / 10000.0;
        return (s);
    }

    /**
     * Replaces any earlier callback; null stops distance reports but not location updates.
     */
    public void setDistanceCallback(SportDistanceCallback distance) {
        this.distance = distance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

}
