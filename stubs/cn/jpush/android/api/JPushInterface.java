/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code. There is no push service behind
 * it: the alias is only kept in memory for this run, nothing is sent over the network. What the
 * service would deliver to this device is handed over by deliver(), as the SDK hands it: a
 * broadcast of JPush's action to the app's own receivers.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
        // The SDK reports the outcome of each sequence to the app's JPushMessageReceiver in
        // onAliasOperatorResult. This stub makes no such callback, here or in deleteAlias.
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
     * Stand-in only: what the push service does with a push to toAlias (a null alias for every
     * device): when it is this device's alias, the broadcast of action (for example
     * "cn.jpush.android.intent.NOTIFICATION_RECEIVED") with the SDK's extras ("cn.jpush.android.ALERT",
     * "cn.jpush.android.EXTRA", ...) to the app's receivers of the SDK's category, the app's package.
     * Returns whether it was delivered.
     */
    public static boolean deliver(Context context, String toAlias, String action, Bundle extras) {
        synchronized (JPushInterface.class) {
            if (toAlias != null && !toAlias.equals(alias)) {
                return false;
            }
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
        context.sendBroadcast(intent.putExtras(extras));
        return true;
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
