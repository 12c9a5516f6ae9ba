/*
 * Static wrapper around one private SharedPreferences file named "ele_user". initCache must run
 * before anything else: it stores the context that addCache uses and the preferences handle that
 * every reader uses. Writes go through addCache, which commits synchronously and reports the
 * result. Reads return the caller's default (or 0 for longs) while initCache has not run yet.
 */
package com.renvitia.inticaremr.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheManager {

    private static Context context;
    private static SharedPreferences sp;

    public static void initCache(Context mContext){
        context = mContext;
        sp = context.getSharedPreferences("ele_user", Context.MODE_PRIVATE);
    }


    /**
     * 本地存储
     *
     * @param keys
     * @param values
     * @return boolean
     */
    public static boolean addCache(String[] keys, Object[] values) {
        // Mismatched arrays write nothing at all, so a partial update never happens.
        if (keys.length != values.length) {
            return false;
        }

        // A fresh handle is fetched from the stored context here instead of using sp, so this line
        // needs initCache to have stored a context.
        SharedPreferences.Editor editor = context.getSharedPreferences("ele_user", Context.MODE_PRIVATE).edit();
        // Only String, Boolean, Integer, Long and Float values are written; any other type, for
        // example a Double, is skipped without error, and commit can still return true.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof String) {
                editor.putString(keys[i], (String) values[i]);
            } else if (values[i] instanceof Boolean) {
                editor.putBoolean(keys[i], (Boolean) values[i]);
            } else if (values[i] instanceof Integer) {
                editor.putInt(keys[i], (Integer) values[i]);
            } else if (values[i] instanceof Long) {
                editor.putLong(keys[i], (Long) values[i]);
            } else if (values[i] instanceof Float) {
                editor.putFloat(keys[i], (Float) values[i]);
            }
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean addCache(String key, Object value) {
        // Wraps one pair in single-element arrays, so the length check always passes.
        return addCache(new String[]{key}, new Object[]{value});
    }

    public static String getString(String key, String defValue) {
        // Before initCache has run, sp is null and the caller's default is returned.
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    public static long getLong(String key) {
        if (sp == null) {
            return 0;
        }
        return sp.getLong(key, 0);
    }

    public static boolean remove(String key) {
        if (sp == null) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // apply writes asynchronously, so the true returned below does not confirm the write
        // reached storage.
        editor.apply();
        return true;
    }

}
