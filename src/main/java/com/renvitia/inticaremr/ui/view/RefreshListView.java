/*
 * Extends the swipe-menu refresh list so that each completed refresh also stores the current time
 * in a private SharedPreferences file, formatted as yyyy-MM-dd HH:mm:ss. setRefreshTime24 is
 * static, so other code can write the same timestamp without an instance.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义ListView  记录刷新时间
 */

public class RefreshListView extends RefreshSwipeMenuListView {
    static final String PRE_NAME = "refresh_time";
    static final String SET_FRESHTIME = "set_refresh_time";
    /**
     * Reassigned on every write and shared by all instances.
     */
    private static SharedPreferences preferences;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setRefreshTime24(Context context, Date time) {
        preferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(SET_FRESHTIME, dateFormat.format(time));
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        edit.commit();
    }

    @Override
    public void complete() {
        super.complete();
        //需要判断 是上拉 还是下拉
        if ("refresh".equals(tag)) {
            //刷新完成时，设置刷新时间
            setRefreshTime24(getContext(), new Date());
        }

    }
}
