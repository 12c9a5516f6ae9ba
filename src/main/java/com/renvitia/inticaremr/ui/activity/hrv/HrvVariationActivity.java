/*
 * Entry screen for an HRV measurement that starts the measuring screen only while a device is
 * connected. The connection flag is read from the "BleConnectState" intent extra and then kept
 * current by a broadcast receiver for the ACTION_CONNECT_STATE action. initialized registers the
 * receiver on mContext, which setupViews sets, and onDestroy unregisters it. A tap on start while
 * connected sets result 10144, opens HrvMeasureActivity and finishes; otherwise a toast warns that
 * the device is disconnected.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;

/**
 * 心率变异性
 */
public class HrvVariationActivity extends BaseActivity {

    private TextView tv_ecg_title;
    BeanDeliverBO beanDeliverBO;
    Context mContext;
    /**
     * Starts false and is read from the intent extra in both setupViews and initialized, then
     * updated by each connect-state broadcast.
     */
    boolean mConnected = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrvvariation;
    }

    @Override
    protected void setupViews() {
        mContext = this;
        mConnected = getIntent().getBooleanExtra("BleConnectState", false);
        tv_ecg_title = (TextView) getView(R.id.title_tv);
        tv_ecg_title.setText(R.string.text_xinlvbianyititle);
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getView(R.id.tv_start_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnected) {
                    Intent intent = new Intent(HrvVariationActivity.this, HrvMeasureActivity.class);
                    // The result is set before finish() so it reaches the caller, but only if this
                    // activity was started for a result.
                    setResult(10144);
                    startActivity(intent);
                    finish();
                } else {
                    Utils.showToast(mContext, R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void initialized() {
        // Relies on mContext having been set in setupViews; a null context here throws.
        mContext.registerReceiver(mConnectedStateUpdateReceiver, mConnectStateUpdateIntentFilter());
        beanDeliverBO = BeanDeliverBO.getInstance();
        // Re-reading the extra overwrites any value a broadcast may already have delivered.
        mConnected = getIntent().getBooleanExtra("BleConnectState", false);
    }

    /**
     * 变异性测量连接设备广播接收器
     */
    private final BroadcastReceiver mConnectedStateUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renvitia.inticaremr.bluetooth.le.ACTION_CONNECT_STATE".equals(action)) {
                // A broadcast without the extra counts as disconnected because the default is
                // false.
                mConnected = intent.getBooleanExtra("BleConnectState", false);
            }
        }
    };

    /**
     * Static, so the filter can be built without an instance; it matches exactly one action, the
     * one checked in onReceive.
     */
    public static IntentFilter mConnectStateUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvitia.inticaremr.bluetooth.le.ACTION_CONNECT_STATE");

        return intentFilter;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when initialized never ran; the exception is caught and printed
        // so onDestroy completes.
        try {
            mContext.unregisterReceiver(mConnectedStateUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
