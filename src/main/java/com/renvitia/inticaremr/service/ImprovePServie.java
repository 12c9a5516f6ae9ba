/*
 * Bound service that hands clients a LocalBinder whose getService returns this running instance,
 * logging bind, unbind and getService calls through HiLog. onDestroy removes any foreground
 * notification after the base teardown.
 */
package com.renvitia.inticaremr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renvitia.inticaremr.lib.util.HiLog;

public class ImprovePServie extends Service{
    String TAG=ImprovePServie.class.getSimpleName();
    /**
     * Created once per service instance, so every client that binds receives the same binder
     * object.
     */
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        HiLog.d(TAG,"绑定ImprovePServie");
        return  mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HiLog.d(TAG,"解除绑定ImprovePServie");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    public class LocalBinder extends Binder {
        public ImprovePServie getService() {
            HiLog.d(TAG, "LocalBinder-getService()");
            return ImprovePServie.this;
        }
    }

}
