/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code. There is no push service behind
 * it: the alias is only kept in memory for this run, nothing is sent over the network.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Alias of this device for targeted pushes.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static String alias;
    private static int lastSequence;

    /**
     * Binds the device to alias; sequence identifies the request, as in the SDK.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        lastSequence = sequence;
        Log.i(TAG, "setAlias " + sequence + ": " + alias);
    }

    /**
     * Removes the device's alias.
     */
    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        lastSequence = sequence;
        Log.i(TAG, "deleteAlias " + sequence);
    }

    /**
     * Stand-in only: the alias set last, or null after deleteAlias or before any setAlias.
     */
    public static synchronized String getCurrentAlias() {
        return alias;
    }

    /**
     * Stand-in only: the sequence of the last setAlias or deleteAlias.
     */
    public static synchronized int getLastSequence() {
        return lastSequence;
    }
}
