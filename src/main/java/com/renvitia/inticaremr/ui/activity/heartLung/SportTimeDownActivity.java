/*
 * Counts down five seconds on screen, then opens either the six-minute test or
 * SportMeasureActivity, depending on the isIntentToTestSix extra. A Timer thread decrements the
 * count each second and posts to a Handler, which updates the view on the main thread and
 * navigates at zero. For the six-minute test the device must be connected: mConnected starts from
 * BlueManager and a connection-state broadcast keeps it current. onDestroy unregisters the
 * receiver and cancels the timer.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SportTimeDownActivity extends BaseActivity {
    private TextView time_tv;
    /**
     * Seconds remaining; the timer thread decrements it and the Handler reads it.
     */
    private int time = 5;
    Timer timer;
    private boolean mConnected;
    private boolean isIntentToTestSix = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sporttimedown;
    }

    @Override
    protected void setupViews() {
        time_tv = (TextView) getView(R.id.time_tv);
        time_tv.setText(String.valueOf(time));
        getView(R.id.left_layout).setOnClickListener((v) -> finish());
    }

    @Override
    protected void initialized() {
        mConnected = BlueManager.instance().isDeviceConnected();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                time--;
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
        isIntentToTestSix = getIntent().getBooleanExtra("isIntentToTestSix", false);
        mContext.registerReceiver(mConnectedStateUpdateReceiver, mConnectStateUpdateIntentFilter());
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler delivers
     * its messages on the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time_tv.setText(time + "");
            // Only exactly zero triggers navigation, and each branch calls finish so this screen
            // does not stay on the back stack.
            if (time == 0) {
                if (isIntentToTestSix) {
                    if (!mConnected) {
                        Utils.showToast(mContext, R.string.warning_device_disconnected, 0);
                        finish();
                    } else {
                        startActivity(SixMinuteTestActivity.class);
                        finish();
                    }
                } else {
                    startActivity(SportMeasureActivity.class);
                    finish();
                }
            }
        }
    };


    private final BroadcastReceiver mConnectedStateUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.renvitia.inticaremr.bluetooth.le.ACTION_CONNECT_STATE".equals(action)) {
                // A missing extra is read as disconnected.
                mConnected = intent.getBooleanExtra("BleConnectState", false);
            }
        }
    };

    public static IntentFilter mConnectStateUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvitia.inticaremr.bluetooth.le.ACTION_CONNECT_STATE");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call is wrapped because it throws when the receiver is not registered.
        try {
            mContext.unregisterReceiver(mConnectedStateUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer.cancel();
    }
}
