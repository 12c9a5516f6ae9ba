/*
 * Polls connectivity on a background thread and reports changes to an INetListener. start launches
 * run, which reports the first check at once, then rechecks every 5 seconds while startMonitor is
 * true. close only clears that flag, so the loop ends at its next check of it. The listener must
 * be set before start, because run calls it without a null check.
 */
package com.renvitia.inticaremr.http.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.Utils;

/**
 * 网路监听
 * <p>
 */
public class NetMonitor implements Runnable {

    private static final String TAG = NetMonitor.class.getSimpleName();
    INetListener iNetListener;

    /**
     * Last reported state; each new check is compared with it so that an unchanged result raises
     * no callback.
     */
    boolean isLastNetAvaliable = false;
    boolean startMonitor = false;
    boolean ifObeyBackRule = false;
    Context mContext;



    SharedPreferences sp = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public NetMonitor(Context context) {
        mContext = context;
    }

    /**
     * 构造方法
     *
     * @param context          上下文
     * @param ifObeyBackRule 是否遵循设置的流量规则，默认为false，不遵循
     */
    public NetMonitor(Context context, boolean ifObeyBackRule) {
        mContext = context;
        this.ifObeyBackRule = ifObeyBackRule;
    }

    /**
     * 设置网络监听接口
     *
     * @param iNetListener 监听回调方法
     */
    public void setINetListener(INetListener iNetListener) {
        this.iNetListener = iNetListener;
    }

    /**
     * 开始监听
     */
    public void start() {
        startMonitor = true;
        new Thread(this).start();
    }

    /**
     * 关闭监听
     */
    public void close() {
        startMonitor = false;
    }

    public boolean netCheck() {
        // The second argument is true only when ifObeyBackRule is set and the stored rule is
        // BACK_RULE_ONLY_WIFI; every other case passes false, false.
        if (ifObeyBackRule) {
            if (getBackRuler() == Constant.BACK_RULE_ONLY_WIFI) {
                return Utils.isNetworkAndServerAvailable(mContext, true, false);
            } else {
                return Utils.isNetworkAndServerAvailable(mContext, false, false);
            }
        } else {
            return Utils.isNetworkAndServerAvailable(mContext, false, false);
        }
    }

    private int getBackRuler() {
        sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Read on every check and defaulting to BACK_RULE_ALL_NET, so a changed rule takes effect
        // on the next poll.
        return sp.getInt(Constant.KEY_BACK_RULE, Constant.BACK_RULE_ALL_NET);
    }

    @Override
    public void run() {

        Log.d(TAG, "start netMonitor " + Thread.currentThread().getId());
        isLastNetAvaliable = netCheck();
        // The first result is always reported, even when it equals the field's initial false.
        iNetListener.onNetChanged(isLastNetAvaliable);

        while (startMonitor) {
            try {

                boolean isNetAvaliable = netCheck();

                if (isLastNetAvaliable != isNetAvaliable) {
                    Log.d(TAG, "netStatus changed : " + isNetAvaliable);
                    isLastNetAvaliable = isNetAvaliable;
                    iNetListener.onNetChanged(isNetAvaliable);
                }
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
