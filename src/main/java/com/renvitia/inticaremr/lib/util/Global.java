/*
 * Process-wide state: one shared BaseHandler for posting messages and one static BLEDeviceBO for
 * the current device. Bindings persist through CacheManager under "DEVICE_ADDRESS" plus the user
 * id, as "address-name". initDevice restores that binding at startup and moves values stored under
 * the older un-suffixed keys to the per-user key.
 */
package com.renvitia.inticaremr.lib.util;

import android.os.Message;
import android.text.TextUtils;

import com.renvitia.inticaremr.bean.BLEDeviceBO;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.manager.CacheManager;

public class Global {

    private static final String TAG = "Global";

    private static BaseHandler handler = new BaseHandler();

    /**
     * Mutable and shared; every method below updates it in place rather than replacing it.
     */
    public static BLEDeviceBO device = new BLEDeviceBO();

    public static void sendMsg( int type, Object content ) {
        handler.sendMsg( handler.obtainMessage( type, content ) );
    }

    public static void sendMsg( Message message ) {
        handler.sendProcessMsg( message );
    }

    public static void sendMsg( int msgId ) {
        handler.sendMsg( handler.obtainMessage( msgId ) );
    }

    public static void bindDevice( String deviceName, String deviceAddress ) {
        // The key is per user via the cached UID; with no UID the key is plain "DEVICE_ADDRESS",
        // the same key the older format used.
        CacheManager.addCache( "DEVICE_ADDRESS" + CacheManager.getString( "UID", "" ), deviceAddress + "-" + deviceName );
        device.setBind( false );
        device.setAddress( deviceAddress );
        device.setName( deviceName );
    }

    public static void unbindDevice() {
        // Clears both the legacy keys and the per-user key, so the binding is not restored by
        // either path of initDevice.
        CacheManager.remove( "DEVICE_ADDRESS" );
        CacheManager.remove( "DEVICE_NAME" );
        CacheManager.remove( "DEVICE_ADDRESS" + CacheManager.getString( "UID", "" ) );
        device.setBind( false );
        device.setAddress( null );
        device.setName( null );
    }

    /**
     * Resets only the in-memory device; the cached binding is kept, so initDevice can restore it.
     */
    public static void deviceExit() {
        device.setBind( false );
        device.setAddress( null );
        device.setName( null );
    }

    public static void initDevice() {
        String UID = CacheManager.getString( "UID", "" );
        // Nothing is restored unless the user is logged in and has a UID.
        if ( CacheManager.getBoolean( "IS_LOGIN", false ) && !TextUtils.isEmpty( UID ) ) {
            String deviceAddressAndName = CacheManager.getString( "DEVICE_ADDRESS" + UID, "" );
            if ( TextUtils.isEmpty( deviceAddressAndName ) ) {
                // 兼容存储机制修改
                String oldDeviceAddress = CacheManager.getString( "DEVICE_ADDRESS", "" );
                if ( !TextUtils.isEmpty( oldDeviceAddress ) ) {
                    String oldDeviceName = CacheManager.getString( "DEVICE_NAME", "" );
                    CacheManager.addCache( "DEVICE_ADDRESS" + UID, oldDeviceAddress + "-" + oldDeviceName );
                    device.setAddress( oldDeviceAddress );
                    device.setName( oldDeviceName );
                    HiLog.i( TAG, "老版本用户已绑定设备:" + device.getName() + "(" + device.getAddress() + ")" );
                }
            } else if ( deviceAddressAndName.contains( "-" ) ) {
                String[] deviceAddressAndNames = deviceAddressAndName.split( "-" );
                // Exactly two parts are required: "addr-name" sets both fields, but a name
                // containing "-" or an empty name ("addr-" splits to one part) leaves the device
                // unset.
                if ( deviceAddressAndNames.length == 2 ) {
                    device.setAddress( deviceAddressAndNames[ 0 ] );
                    device.setName( deviceAddressAndNames[ 1 ] );
                    HiLog.i( TAG, "当前用户已绑定设备:" + device.getName() + "(" + device.getAddress() + ")" );
                }
            }

        }
    }

}
