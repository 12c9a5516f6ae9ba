/*
 * Shows the bound device's name, its connection status and its battery level, and offers
 * heart-rate (ECG) and HRV measurement. initialized fills the UI from BlueManager's current state,
 * using the DEVICE_STATE extra as status text when not connected. handleMsg then reacts to
 * connect, disconnect, failure and power messages, whose Bundle holds batteryPower and
 * batteryState. The measure buttons require the cached IS_LOGIN flag and otherwise open
 * LoginActivity. The unbind button clears the binding and returns to device selection.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.activity.ecg.EcgMeasureActivity;
import com.renvitia.inticaremr.ui.activity.hrv.HrvMeasureActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.view.EcgMeasureAlertDialog;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    ImageView connected;
    ImageView iv_power;

    private TextView device_type_name, device_type, device_power;
    private ProgressBar connecting;
    private LinearLayout ll_measure, ll_power;
    private Button switchDevice;

    String TAG = DeviceTypeActivity.class.getSimpleName();
    /**
     * Login flag loaded from CacheManager in initialized and loaded again on every click.
     */
    private boolean isLogin;

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText(R.string.title_activity_device);
        device_type = getView(R.id.device_type);
        device_type_name = getView(R.id.device_type_name);
        device_power = getView(R.id.device_power);
        iv_power = getView(R.id.iv_power);
        ll_measure = getView(R.id.ll_measure);
        ll_power = getView(R.id.ll_power);
        connecting = getView(R.id.connecting);
        connected = getView(R.id.connected);
        switchDevice = getView(R.id.device_relievebind);

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.device_relievebind).setOnClickListener(this);

        getView(R.id.measure_hr).setOnClickListener(this);
        getView(R.id.measure_hrv).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicetype;
    }

    @Override
    protected void initialized() {
        isLogin = CacheManager.getBoolean("IS_LOGIN", false);
        // Global.device must already hold a bound device; DeviceSettingActivity binds one through
        // Global.bindDevice before starting this screen.
        device_type_name.setText(Global.device.getName());
        // Null or empty when the screen is opened without the DEVICE_STATE extra.
        String deviceState = getIntent().getStringExtra("DEVICE_STATE");
        if (BlueManager.instance().isDeviceConnected()) {
            ll_power.setVisibility(View.VISIBLE);
            ll_measure.setVisibility(View.VISIBLE);
            connecting.setVisibility(View.GONE);
            connected.setVisibility(View.VISIBLE);
            connected.setImageResource(R.mipmap.icon_device_connected);
            device_type.setText(getResources().getString(R.string.menu_connect));
            device_type.setTextColor(getResources().getColor(R.color.update_version_color_text));
            device_type_name.setTextColor(getResources().getColor(R.color.update_version_color_about));
            // The battery level is shown as a percent, for example 80 gives "80%".
            String battery = BlueManager.instance().getBatteryPower() + "%";
            device_power.setText(battery);
            switchDevice.setBackground(getResources().getDrawable(R.drawable.shape_rect_switch_device));
            switchDevice.setTextColor(getResources().getColor(R.color.update_version_color_about));
            int power = BlueManager.instance().getBatteryPower();
            // Icon bands: 75 gives img_100, 60 gives img_75, 50 gives img_50 (not above 50, above
            // 25), 25 gives img_low, and 2 or less gives img_empty.
            if (power >= 75) {
                iv_power.setImageResource(R.mipmap.img_100);
            } else if (power > 50) {
                iv_power.setImageResource(R.mipmap.img_75);
            } else if (power > 25) {
                iv_power.setImageResource(R.mipmap.img_50);
            } else if (power > 2) {
                iv_power.setImageResource(R.mipmap.img_low);
            } else {
                iv_power.setImageResource(R.mipmap.img_empty);
            }
        } else {
            ll_measure.setVisibility(View.INVISIBLE);
            ll_power.setVisibility(View.INVISIBLE);
            device_type.setTextColor(getResources().getColor(R.color.btn_doctor_apply));
            // With no status text passed in, the screen shows "disconnected" with the unconnected
            // icon; otherwise it shows the passed text and leaves the connecting and connected
            // views as the layout defines them.
            if (TextUtils.isEmpty(deviceState)) {
                device_type.setText(getResources().getString(R.string.menu_disconnect));
                connecting.setVisibility(View.GONE);
                connected.setVisibility(View.VISIBLE);
                connected.setImageResource(R.mipmap.icon_device_unconnected);
            } else {
                device_type.setText(deviceState);
            }
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // Connection failure and disconnect fall through to the same disconnected UI, which
            // hides the battery and measure rows and restores the plain switch-button style.
            case ID.MSG_DEVICE_CONNECTED_FALIED:
            case ID.MSG_DEVICE_DISCONNECTED:
                device_type.setText(getResources().getString(R.string.menu_disconnect));
                device_type.setTextColor(getResources().getColor(R.color.btn_doctor_apply));
                device_type_name.setTextColor(getResources().getColor(R.color.btn_doctor_apply));
                ll_power.setVisibility(View.INVISIBLE);
                ll_measure.setVisibility(View.INVISIBLE);
                connecting.setVisibility(View.GONE);
                connected.setVisibility(View.VISIBLE);
                connected.setImageResource(R.mipmap.icon_device_unconnected);
                switchDevice.setBackground(getResources().getDrawable(R.drawable.shape_rect_btn));
                switchDevice.setTextColor(getResources().getColor(R.color.white));
                break;
            case ID.MSG_DEVICE_CONNECTED_SUCCESS:
            // A power-change message falls through to the connected UI too, so a power update also
            // marks the device as connected.
            case ID.MSG_DEVICE_POWER_CHANGE:
                ll_power.setVisibility(View.VISIBLE);
                ll_measure.setVisibility(View.VISIBLE);
                device_type.setText(getResources().getString(R.string.menu_connect));
                device_type.setTextColor(getResources().getColor(R.color.update_version_color_text));
                device_type_name.setTextColor(getResources().getColor(R.color.update_version_color_about));
                connecting.setVisibility(View.GONE);
                connected.setVisibility(View.VISIBLE);
                connected.setImageResource(R.mipmap.icon_device_connected);
                switchDevice.setBackground(getResources().getDrawable(R.drawable.shape_rect_switch_device));
                switchDevice.setTextColor(getResources().getColor(R.color.update_version_color_about));

                // msg.obj must be a Bundle for both message types; Bundle.getInt returns 0 for a
                // missing key, so a missing batteryState counts as not charging.
                int batteryPower = ((Bundle) msg.obj).getInt("batteryPower");
                int batteryState = ((Bundle) msg.obj).getInt("batteryState");
                HiLog.i(TAG, " bs:" + batteryState);
                // A state of 0 shows the percent and the banded icon, using the same thresholds as
                // initialized; any other value shows the charging text and the charging icon.
                if (batteryState == 0) {
                    String battery = batteryPower + "%";
                    device_power.setText(battery);
                    if (batteryPower >= 75) {
                        iv_power.setImageResource(R.mipmap.img_100);
                    } else if (batteryPower > 50) {
                        iv_power.setImageResource(R.mipmap.img_75);
                    } else if (batteryPower > 25) {
                        iv_power.setImageResource(R.mipmap.img_50);
                    } else if (batteryPower > 2) {
                        iv_power.setImageResource(R.mipmap.img_low);
                    } else {
                        iv_power.setImageResource(R.mipmap.img_empty);
                    }
                } else {
                    String titleTv = mContext.getResources().getString(R.string.ecg_battery_charging);
                    iv_power.setImageResource(R.mipmap.img_powering);
                    device_power.setText(titleTv);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Read again on each tap so that a login completed elsewhere counts without recreating the
        // screen.
        isLogin = CacheManager.getBoolean("IS_LOGIN", false);
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.device_relievebind://解除绑定
                // Clears the binding, then opens device selection and finishes, so this screen
                // does not stay open for a device that is no longer bound.
                Global.unbindDevice();
                startActivity(DeviceSettingActivity.class);
                finish();
                break;
            case R.id.measure_hr:
                // Measuring requires a login; the flag is read again on each tap, so logging in
                // elsewhere is seen when the user returns to this screen.
                if (!isLogin) {
                    startActivity(LoginActivity.class);
                    return;
                }
                promptDialog();
                break;

            // HRV measurement has the same login rule but opens without the ECG prompt dialog.
            case R.id.measure_hrv:
                if (!isLogin) {
                    startActivity(LoginActivity.class);
                    return;
                }
                startActivity(HrvMeasureActivity.class);
                finish();
                break;
        }
    }

    /**
     * When the dialog says it can be shown, ECG measurement starts only if the listener later
     * receives choice 2, and any other choice leaves this screen open. When it cannot be shown,
     * ECG measurement starts at once and this screen finishes.
     */
    private void promptDialog() {
        EcgMeasureAlertDialog dialog = new EcgMeasureAlertDialog(this);
        if (dialog.couldShow()) {
            dialog.show();
        } else {
            startActivity(EcgMeasureActivity.class);
            finish();
        }
        dialog.setListener(choice -> {
            if (choice == 2) {
                startActivity(EcgMeasureActivity.class);
                finish();
            }
        });
    }
}
