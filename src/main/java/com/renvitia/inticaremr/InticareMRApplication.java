/*
 * Holds the process-wide application object. onCreate stores the live instance in a static field
 * so getInstance and getContext can reach it from anywhere, starts the cache store, and opens the
 * local greenDAO database whose one session getDaoSession hands out. A plain list of activities
 * grows and shrinks through addActivity and deleteActivity.
 */
package com.renvitia.inticaremr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.renvitia.inticaremr.datebase.DaoMaster;
import com.renvitia.inticaremr.datebase.DaoSession;
import com.renvitia.inticaremr.lib.manager.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the live instance as a Context, the stack of open screens and the start-up
 * of the app-wide stores.
 */
public class InticareMRApplication extends Application {

    /**
     * Assigned once in onCreate, so both static getters return null if called before that.
     */
    private static InticareMRApplication instance;

    /**
     * Activities are kept in the order they were added; removing one that is not in the list
     * changes nothing.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * greenDAO session over the local database of records not yet uploaded (ECG, sport).
     */
    private DaoSession daoSession;

    public static InticareMRApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the cache and database set-up so that anything they reach through getContext
        // already sees the instance.
        instance = this;
        CacheManager.initCache(this);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "inticare.db");
        // Opens the writable database on the start-up thread; every later getDaoSession call gets
        // this same session.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }
}
