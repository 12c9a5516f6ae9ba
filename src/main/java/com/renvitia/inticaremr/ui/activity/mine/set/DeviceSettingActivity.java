/*
 * Scans for BLE devices, lists them and binds the one the user chooses. initialized drops any
 * current connection and attaches an empty adapter, onResume starts a scan and shows devices
 * already known to BlueManager, and onPause refreshes the list and stops scanning. Discovery and
 * choice arrive as messages in handleMsg. Choosing a device records the binding in Global, stops
 * the scan and hands over to DeviceTypeActivity, which reads that binding. The buy link opens
 * BuyActivity with a product URL.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BLEDeviceBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.activity.web.BuyActivity;
import com.renvitia.inticaremr.ui.adapter.DeviceListAdapter;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceSettingActivity.class.getSimpleName();
    private ListView deviceListView;
    private DeviceListAdapter deviceListAdapter;
    private TextView findDevice, deviceFooter, measuerHelp;
    private RelativeLayout progressBar;
    private GifImageView searchDevice;
    private LinearLayout tips;
    private Button rescan;

    /**
     * Built once when the activity object is created, from the cached SHORT_TOKEN or an empty
     * string if none is stored; a token cached later is not picked up until the activity is
     * recreated.
     */
    private final String url = "https://mall.example/product/1/" + CacheManager.getString("SHORT_TOKEN", "");

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText(R.string.settings_device);
        TextView text = (TextView) getView(R.id.buyNow_tv);
        text.setText(R.string.txt_buy);
        // Overrides the layout's size to 17sp, scaled by the user's font setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        text.setOnClickListener(this);

        progressBar = getView(R.id.progressbar);
        deviceListView = getView(R.id.d_listview);
        findDevice = getView(R.id.find_device);


        getView(R.id.left_layout).setOnClickListener(this);
        deviceFooter = getView(R.id.device_footer);

        searchDevice = getView(R.id.search_device);
        rescan = getView(R.id.rescan);
        rescan.setOnClickListener(this);

        tips = getView(R.id.ll_tips);

        measuerHelp = getView(R.id.measure_help);
        // Paint.setFlags replaces the whole flag set, leaving only the underline flag on the help
        // link's paint.
        measuerHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        measuerHelp.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device;
    }

    @Override
    protected void initialized() {
        // Drops any current device connection before scanning, so the list is built with no device
        // connected.
        BlueManager.instance().disConnect();
        deviceListAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceListAdapter);
        // The spinner stays up until a discovery message arrives or onResume finds devices that
        // are already known.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_FIND_DEVICE://发现设备
                // msg.obj is only checked for null; the rows always come from BlueManager's list,
                // not from the message.
                if (msg.obj != null) {
                    deviceListAdapter.setData(BlueManager.instance().getDeviceList());
                    progressBar.setVisibility(View.GONE);
                    deviceFooter.setVisibility(View.VISIBLE);
                    deviceFooter.setText(getResources().getString(R.string.label_bonded_device));
                } else {//没有发现设备
                    // No-device state: shows the no-device image and the rescan button, hides the
                    // footer and tips, and leaves the progress layout visible; a rescan tap undoes
                    // the image, text and tips changes.
                    findDevice.setText(R.string.label_nofind_device);

                    searchDevice.setImageResource(R.mipmap.icon_no_device);
                    progressBar.setVisibility(View.VISIBLE);
                    rescan.setVisibility(View.VISIBLE);
                    deviceFooter.setVisibility(View.INVISIBLE);
                    tips.setVisibility(View.GONE);
                }
                break;
            case ID.MSG_CHOOSE_DEVICE://选择设备
                // MSG_CHOOSE_DEVICE must carry a BLEDeviceBO in msg.obj.
                BLEDeviceBO bb = (BLEDeviceBO) msg.obj;
                HiLog.i(TAG, "选择绑定设备：" + bb.getAddress());
                // The binding is stored before DeviceTypeActivity starts, because its initialized
                // reads Global.device for the name it shows.
                Global.bindDevice(bb.getName(), bb.getAddress());
                //停止扫描
                BlueManager.instance().scanLeDevice(false);
                Intent intent = new Intent(mContext, DeviceTypeActivity.class);
                // DEVICE_STATE tells DeviceTypeActivity what status text to show while the device
                // is not yet connected, here the "connecting" string.
                intent.putExtra("DEVICE_STATE", getResources().getString(R.string.menu_connecting));
                mContext.startActivity(intent);
                // Finishing keeps this list off the back stack once a device has been chosen.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning runs only while the screen is in the foreground: it starts on every resume and
        // stops in onPause.
        BlueManager.instance().scanLeDevice(true);
        List<BLEDeviceBO> deviceList = BlueManager.instance().getDeviceList();
        // Devices found before the service was bound are shown right away instead of waiting for a
        // new discovery message; a scan started here begins with an empty list.
        if (deviceList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            deviceFooter.setVisibility(View.VISIBLE);
            deviceFooter.setText(getResources().getString(R.string.label_bonded_device));
            deviceListAdapter.setData(deviceList);
        }
        // Restores the help link's normal color, which onClick switched to the pressed color
        // before opening the guide.
        measuerHelp.setTextColor(getResources().getColor(R.color.update_version_color_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiLog.i(TAG, "onPause");
        // The adapter is refreshed from BlueManager before scanning stops, so devices found during
        // the scan stay listed.
        deviceListAdapter.setData(BlueManager.instance().getDeviceList());
        BlueManager.instance().scanLeDevice(false);
    }

    @Override
    public void finish() {
        HiLog.i(TAG, "finish");
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.buyNow_tv:
                launchBuyLink();
                break;
            case R.id.rescan:
                // Restarts scanning and returns the search image, text and tips to their searching
                // state.
                BlueManager.instance().scanLeDevice(true);
                rescan.setVisibility(View.GONE);
                searchDevice.setImageResource(R.drawable.gif_search_device);
                findDevice.setText(R.string.label_find_device);
                tips.setVisibility(View.VISIBLE);
                break;
            case R.id.measure_help:
                // The pressed color stays until onResume puts back the normal color after the
                // guide closes.
                measuerHelp.setTextColor(getResources().getColor(R.color.txt_pressed));
                startActivity(DeviceConnGuideActivity.class);
                break;
        }
    }

    private void launchBuyLink() {
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

}
