/*
 * Runs a live ECG measurement against a Bluetooth device. initialized registers this screen for
 * waveform samples, asks BlueManager to start streaming and starts a one-second Timer whose ticks
 * come back to handleMsg as UPDATE_TIMER messages. The shared counter secondCounts first drives a
 * countdown overlay from five to zero, then counts measured seconds. handleMsg also reacts to
 * connection loss, lead drop, heart rate, disease hints, battery level and marking events.
 * Stopping, by the user or by a disconnect, discards records under 60 seconds and otherwise stores
 * the record as JSON in CacheManager under "ECG" before opening the report screen.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.ToastUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.EcgView;
import com.renvitia.inticaremr.ui.view.RippleView;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waveform samples reach the view directly through onEcgData, while the timer tick and every other
 * device event arrive as Message values in handleMsg, where the state fields below are read and
 * changed.
 */
public class EcgMeasureActivity extends BaseActivity implements BlueManager.OnEcgDataListener {

    public String TAG = EcgMeasureActivity.class.getSimpleName();
    BeanDeliverBO beanDeliver;
    /**
     * Becomes true only when a positive heart rate arrives while isDeviceDrop is set; it decides
     * whether a disconnect offers to save and whether the back key shows a toast.
     */
    boolean measureFlag = false;
    /**
     * True during the opening countdown and cleared by the tick that ends it, after which
     * secondCounts counts measuring time instead.
     */
    boolean flag = true;
    public String editIsUploadFlag_key = null;
    /**
     * Nothing in this class changes it, so toECGPageActivity always passes true as the connection
     * state.
     */
    boolean mConnected = true;
    private TextView pop_time_tv;
    /**
     * Read once in initialized, with "" as the default, and set on each record saved from this
     * screen.
     */
    private String familyId;
    private TextView tx_gain, tx_basetime; // 增益、走纸速度值
    /**
     * Loaded in onResume with defaults 10 and 25, shown with their unit strings and handed to
     * ecgView as text.
     */
    private int gainInt, timeBaseInt;
    private TextView tx_heart_rate;
    private TextView tx_measure_disease_value;  // 疾病提示
    private TextView tv_time_duration; // 测量分析时间文本
    private Gson gson;
    private LinearLayout left_layout;
    private TextView tv_device_ele;
    private SpeechUtil speechUtil;// 语音播报
    private EcgView ecgView;
    private CustomDialog dialogMark;
    /**
     * One slot per marking checkbox, in checkbox order: null until touched, "" once unchecked, the
     * label text while checked.
     */
    private String[] markSyndrome = new String[6];  //标记综合征
    private Timer timer;
    /**
     * Reset to 0 when the countdown ends, so the 60-second checks count only measuring time.
     */
    private int secondCounts;   // 计时秒数，用于倒计时和判断是否至少采集60秒的数据量
    RippleView ripple; // 波纹效果
    private PopupWindow timeWindow;
    private LinearLayout llTimeDown;
    Context mContext;
    boolean diagIsShowed = false; // 低电量对话框弹出标志
    /**
     * Starts true, so the first valid heart rate already triggers the data-normal toast and sets
     * measureFlag.
     */
    private boolean isDeviceDrop = true; // 设备数据是否异常，恢复后提示数据传输正常

    /**
     * Posts UPDATE_TIMER once per second from the Timer thread; handleMsg processes it as the
     * countdown and measurement clock tick.
     */
    public static class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Global.sendMsg(ID.UPDATE_TIMER);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecgmeasure;
    }

    @Override
    protected void setupViews() {
        mContext = this;

        TextView dateTiem = (TextView) getView(R.id.tx_title);
        dateTiem.setText(R.string.title_ecg_measure);
        TextView right = (TextView) getView(R.id.tx_right);
        right.setText(R.string.title_activity_help);
        llTimeDown = (LinearLayout) getView(R.id.ll_time_down);
        // The countdown overlay is visible from the start; the UPDATE_TIMER tick that ends the
        // countdown hides it.
        llTimeDown.setVisibility(View.VISIBLE);
        pop_time_tv = (TextView) findViewById(R.id.pop_time_tv);

        Button btn_stop = (Button) getView(R.id.image_btn_stop);
        tv_time_duration = (TextView) getView(R.id.tx_time_duration);  // 开始测量后显示计时时长
        tx_gain = (TextView) getView(R.id.text_gain);
        left_layout = (LinearLayout) getView(R.id.left_layout);
        tx_basetime = (TextView) getView(R.id.text_basetime);
        tv_device_ele = (TextView) getView(R.id.tv_device_electricity);
        tx_measure_disease_value = (TextView) getView(R.id.tx_measure_disease_value);

        // The stop button and the left title area both lead into the same toStopMeasure flow.
        btn_stop.setOnClickListener(view -> {
            Log.d("UUU", "image_btn_stop");
            toStopMeasure();
        });

        ecgView = (EcgView) getView(R.id.ecg_view);
        tx_heart_rate = (TextView) getView(R.id.tx_measure_heartrate_value);
        ripple = (RippleView) getView(R.id.id_rippleview);

        left_layout.setOnClickListener(view -> {
            toStopMeasure();
        });

        View rightLayout = this.getView(R.id.right_layout);
        rightLayout.setOnClickListener(view -> {
            // The title extra is passed as a string resource id, not as text.
            Intent intent = new Intent(mContext, EcgHelpActivity.class);
            intent.putExtra("title", R.string.text_help);
            startActivity(intent);
        });
    }

    @Override
    protected void initialized() {
        // Registered here and cleared first thing in onDestroy, so samples stop reaching ecgView
        // once the screen is torn down.
        BlueManager.instance().setEcgDataListener(this);
        gson = new Gson();
        speechUtil = new SpeechUtil();
        beanDeliver = BeanDeliverBO.getInstance();
        familyId = CacheManager.getString("FAMILY_ID", "");

        //延迟300ms初始化心电视图，此时才能取到实际宽高
        new Handler().postDelayed(() -> ecgView.init(ecgView.getWidth(), ecgView.getHeight(), gainInt + "", timeBaseInt + "", 6), 300);

        //开始通信，向设备请求测量
        BlueManager.instance().startBlueMsg();
        // Started right after the data request; with a delay of 0 the first tick is posted at
        // once, so the countdown shows 5 without waiting a second.
        startTimer();
        // Read once here; later power changes only feed the low-battery check in handleMsg and do
        // not update this text.
        int electricity = BlueManager.instance().getBatteryPower(); // 获取设备电量
        String deviceMsg = String.format(getString(R.string.str_device_electricity), electricity); // 设备电量提示信息
        tv_device_ele.setText(deviceMsg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so settings changed elsewhere show on return; the delayed
        // ecgView.init builds its gain and time base strings when it runs, not when it is posted,
        // so it uses the values loaded here.
        gainInt = CacheManager.getInt("gain", 10);
        timeBaseInt = CacheManager.getInt("timeBase", 25);
        tx_gain.setText(gainInt + getResources().getString(R.string.settings_gain_unit));
        tx_basetime.setText(timeBaseInt + getResources().getString(R.string.settings_timebase_unit));
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the stream is stopped; stopBlueMsg is called only if
        // BlueManager still reports a measurement, while automatic reconnection is restarted in
        // every case.
        BlueManager.instance().setEcgDataListener(null);
        stopTimer();
        if (BlueManager.instance().isMeasuring()) {
            BlueManager.instance().stopBlueMsg(false);
        }
        BlueManager.instance().startAutoConn();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen; it only shows a toast,
        // and only once data has been flowing.
        if (measureFlag) {
            Utils.showToast(mContext, R.string.measure_stop, 1);
        }
    }

    private void startTimer() {
        Log.i(TAG, "startTimer: ");
        // The ripple animation is started and stopped together with the timer.
        ripple.start();  // 波纹效果开启
        secondCounts = 0;
        timer = new Timer();
        MyTimerTask task = new MyTimerTask();
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    private void stopTimer() {
        ripple.stop();
        // A cancelled Timer cannot be scheduled again, which is why startTimer creates a new one
        // each time.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onEcgData(int value, int viewFlag, int arg, int index, int reserved, float flag0, float flag1, float flag2, float flag3, float flag4) {
        if (ecgView != null){
            // The float values are cast to int, which truncates them, for example 1.9f becomes 1.
            ecgView.addEcgData(value, viewFlag, arg,(int) flag0,(int) flag1,(int) flag2,(int) flag3,(int) flag4);
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.UPDATE_TIMER:
                Log.i(TAG, "handleMsg: flag = " + flag + "  secondCounts = " + secondCounts);
                if (flag) {
                    // Ticks finding secondCounts 0 to 5 show 5, 4, 3, 2, 1, 0; the tick finding 6
                    // hides the overlay and resets it to 0, and the increment below makes the
                    // first measuring tick show one second.
                    if (secondCounts < 6) {
                        pop_time_tv.setText((5 - secondCounts) + "");
                    } else {  // 开始测量
                        llTimeDown.setVisibility(View.GONE);
                        flag = false;
                        secondCounts = 0;
                    }
                } else {
                    String period = Utils.secToTime(secondCounts);
                    tv_time_duration.setText(period);  // 测量计时
                }
                // Runs in both phases, so the counter advances exactly once per tick.
                secondCounts++;
                break;
            case ID.MSG_DEVICE_CONNECTED_SUCCESS: {
                Log.i("jason_ecg_data", "handleMsg: MSG_DEVICE_CONNECTED_SUCCESS");
            }
            break;
            case ID.MSG_DEVICE_CONNECTED_FALIED:
            case ID.MSG_DEVICE_DISCONNECTED: {
                Log.i("jason_ecg_data", "handleMsg: MSG_DEVICE_DISCONNECTED  measureFlag = " + measureFlag);
                // The clock stops for a failed connection as well as a lost one; during the
                // countdown finish is requested, and the remaining steps of this case still run.
                stopTimer();
                if (flag) {
                    finish();
                }

                BlueManager.instance().stopBlueMsg(true);

                // measureFlag is false when no positive heart rate came in after a drop, so there
                // is nothing to save and the error dialog leads back to the ECG page.
                if (measureFlag) {
                    measureFlag = false;
                    // Same 60-second threshold as toStopMeasure: after 45 measured seconds the
                    // not-saved notice appears, after 60 or more the record is stored.
                    if (secondCounts < 60) {
                        //不足60s数据量的阈值，不保存
                        CustomDialog dialog;
                        dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.alertdialog_bleconn);
                        dialog.show();
                        TextView promptTv = (TextView) dialog.findViewById(R.id.dialog_ble_info);
                        promptTv.setText(getResources().getString(R.string.title_dialog_disconnect_not_save));
                        View tv_con = dialog.findViewById(R.id.tv_b_confim);
                        tv_con.setOnClickListener(view -> {
                            dialog.dismiss();
                            toECGPageActivity();
                        });
                    } else {
                        //大于等于60s数据量的阈值，直接保存
                        measureFlag = false;
                        stopTimer();

                        CustomDialog dialog;
                        dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.alertdialog_bleconn);
                        dialog.show();
                        TextView promptTv = (TextView) dialog.findViewById(R.id.dialog_ble_info);
                        promptTv.setText(R.string.warning_device_disconnected_with_stop_measure_upload);

                        // The stored record is whatever BlueManager has accumulated; the family id
                        // is set on it before it is turned into JSON.
                        ElectrocardioBO ecg = BlueManager.instance().getHealthRecord();
                        Log.i("time", "saveMeasureData: begin_time = " + ecg.getBeginTime());
                        Log.i("time", "saveMeasureData: end_time = " + ecg.getEndTime());
                        ecg.setFamilyId(familyId);
                        CacheManager.addCache(new String[]{"ECG"}, new Object[]{gson.toJson(ecg)});
                        View tv_con = dialog.findViewById(R.id.tv_b_confim);
                        tv_con.setOnClickListener(view -> {
                            dialog.dismiss();
                            toEcgGReportActivity();
                        });
                    }
                } else {
                    CustomDialog dialog;
                    dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_measure_result_err);
                    dialog.show();
                    View tv_con = dialog.findViewById(R.id.dialog_confirm_confirm);
                    tv_con.setOnClickListener(view -> {
                        dialog.dismiss();
                        toECGPageActivity();
                    }); // 跳到一级页面
                }
            }
            break;
            // 设备数据错误回调
            case ID.MSG_DROP: {
                String err_msg = (String) msg.obj;
                // A drop message without text is ignored entirely.
                if (err_msg == null) break;
                if (!SpeechUtil.isSpeaking() && err_msg.equals(getResources().getString(R.string.lead_off))) {
                    // The lead-off voice prompt plays only when nothing is being spoken and the
                    // tick count is 10, 40, 70 and so on, whereas the toast below shows every
                    // message.
                    if (secondCounts % 30 == 10) // 延长电极脱落提示音时间间隔
                        speechUtil.speaking(err_msg);
                }
                // Marks the stream as interrupted so that the next positive heart rate announces
                // recovery.
                isDeviceDrop = true;
                ToastUtil.getInstance().showToast(err_msg);
            }
            break;
            // 心率回调
            case ID.MSG_HEART_RATE: {
                int heart_rate = (int) msg.obj;
                // Values of 300 or more leave the previous reading on screen, for example 320 is
                // not shown while 72 is.
                if (heart_rate < 300) { // 排除异常数值
                    tx_heart_rate.setText(String.valueOf(heart_rate));
                }
                // A reading of 0 never clears the drop state; the first positive reading after a
                // drop sets measureFlag and shows the recovery toast once.
                if (heart_rate > 0 && isDeviceDrop) {
                    isDeviceDrop = false;
                    measureFlag = true;
                    ToastUtil.getInstance().showToast(R.string.str_data_transform_normal);
                }
            }
            break;
            // 设置标记异常
            case ID.MSG_MARK_EDIT:
                editMarkSyndrome();
                break;
            // 疾病回调
            case ID.MSG_DISEASE_SOME:
                tx_measure_disease_value.setText(msg.obj + "");
                break;
            // 设备电量回调
            case ID.MSG_DEVICE_POWER_CHANGE:
                // Both values come from a Bundle under the keys "batteryPower" and "batteryState".
                int battery = ((Bundle) msg.obj).getInt("batteryPower"); // 电量
                int isCharging = ((Bundle) msg.obj).getInt("batteryState"); // 充电状态，0 未充电
                // 电量少于20%且未充电时弹出提示框，只弹一次
                if (battery < 20 && isCharging == 0 && !diagIsShowed) {
                    // diagIsShowed is never reset, so this screen warns at most once, even if the
                    // battery is charged and runs low again.
                    diagIsShowed = true;
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), 0);

                    CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.alertdialog_bleconn);
                    dialog.show();
                    TextView promptTv = (TextView) dialog.findViewById(R.id.dialog_ble_info);
                    promptTv.setText(getResources().getString(R.string.tip_ecg_low_battery));
                    dialog.findViewById(R.id.tv_b_confim).setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                }
                break;
            case ID.MSG_MARK_FAIL: { // 不支持标记综合征
                Utils.showToast(EcgMeasureActivity.this, "不支持标记心电", Toast.LENGTH_SHORT);
                if (!SpeechUtil.isSpeaking()) {
                    speechUtil.speaking("不支持标记心电");
                }
            }
             break;
        }
    }

    public void editMarkSyndrome() {
        if (dialogMark != null) {
            dialogMark.dismiss();
        }
        // A fresh array is used for each dialog so that choices from an earlier dialog do not
        // carry over into this one.
        markSyndrome = new String[6];
        // Any earlier marking dialog was dismissed above, so only one is open at a time.
        dialogMark = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH + 20, 0, R.layout.dialog_mark_syndrome);

        CheckBox cb01 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_01);
        CheckBox cb02 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_02);
        CheckBox cb03 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_03);
        CheckBox cb04 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_04);
        CheckBox cb05 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_05);
        CheckBox cb06 = (CheckBox) dialogMark.findViewById(R.id.mark_syndrome_06);
        EditText editText = (EditText) dialogMark.findViewById(R.id.edit_text_syndrome_other);
        // Each checkbox listener writes only its own slot of markSyndrome.
        cb01.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[0] = getResources().getString(R.string.mark_syndrome_01);
            } else {
                markSyndrome[0] = "";
            }
        });
        cb02.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[1] = getResources().getString(R.string.mark_syndrome_02);
            } else {
                markSyndrome[1] = "";
            }
        });
        cb03.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[2] = getResources().getString(R.string.mark_syndrome_03);
            } else {
                markSyndrome[2] = "";
            }
        });
        cb04.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[3] = getResources().getString(R.string.mark_syndrome_04);
            } else {
                markSyndrome[3] = "";
            }
        });
        cb05.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[4] = getResources().getString(R.string.mark_syndrome_05);
            } else {
                markSyndrome[4] = "";
            }
        });
        cb06.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                markSyndrome[5] = getResources().getString(R.string.mark_syndrome_06);
            } else {
                markSyndrome[5] = "";
            }
        });
        dialogMark.show();

        dialogMark.findViewById(R.id.tx_dialog_cancel).setOnClickListener(view -> {
            dialogMark.dismiss();
        });
        dialogMark.findViewById(R.id.tx_dialog_confirm).setOnClickListener(view -> {
            StringBuilder signsSyndrome = new StringBuilder(); // 标记综合征string
            for (String string : markSyndrome) {
                // The length check skips both null and "" slots; it would also skip a label of a
                // single character.
                if (string != null && string.length() > 1) {
                    signsSyndrome.append(",");
                    signsSyndrome.append(string);
                }
            }
            // Free text from the "other" field is appended whenever it is not empty.
            if (editText.getText().toString().length() > 0) { //标记：其他
                signsSyndrome.append(",");
                signsSyndrome.append(editText.getText().toString());
            }
            // Each part is preceded by a comma, so the leading one is dropped: slots A and C plus
            // other text x give ",A,C,x", which becomes "A,C,x".
            if (signsSyndrome.toString().startsWith(",")) {
                signsSyndrome = new StringBuilder(signsSyndrome.substring(1));
            }
            // When nothing is checked and no text is entered, an empty string is sent.
            BlueManager.instance().editMarkList(signsSyndrome.toString()); // 设置标记
            dialogMark.dismiss();
        });
    }

    /**
     * 停止测量后可以跳转到 一级心电页面
     */
    private void toECGPageActivity() {
        Intent intent = new Intent(mContext, EcgPageActivity.class);
        // BleConnectState always carries the value of mConnected.
        intent.putExtra("BleConnectState", mConnected);
        startActivity(intent);
        finish();
    }

    /**
     * 停止测量后可以跳转到 心电报告页面
     */
    private void toEcgGReportActivity() {
        Intent intent = new Intent(mContext, EcgReportActivity.class);
        // The report screen is told that it was opened straight after a measurement.
        intent.putExtra("measure", true);
        startActivity(intent);
        finish();
    }

    private void toStopMeasure() {  //停止测量
        // During the countdown secondCounts stays below 6, so stopping then always lands in this
        // discard branch.
        if (secondCounts < 60) {
            CustomDialog dialog;
            dialog = new CustomDialog(mContext, R.layout.dialog_phone);
            dialog.show();
            TextView promptTv = (TextView) dialog.findViewById(R.id.tv_content);
            promptTv.setText("此次测量时长过短，结束将无法保存该条记录");
            dialog.findViewById(R.id.tv_miss).setOnClickListener(view -> {
                dialog.dismiss();
            });
            dialog.findViewById(R.id.tv_sure).setOnClickListener(view -> {
                measureFlag = false;
                // Both discard paths pass false to stopBlueMsg, while the save path below passes
                // true.
                BlueManager.instance().stopBlueMsg(false);

                measureFlag = false;
                stopTimer();
                dialog.dismiss();
                toECGPageActivity();
            });
        } else if (BlueManager.instance().getHealthRecord().getAverageHr() == 0) {
            CustomDialog dialog;

            dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_measure_result_err);
            dialog.show();
            View tv_con = dialog.findViewById(R.id.dialog_confirm_confirm);
            tv_con.setOnClickListener(view -> {
                measureFlag = false;
                BlueManager.instance().stopBlueMsg(false);

                measureFlag = false;
                stopTimer();
                dialog.dismiss();
                toECGPageActivity();
            });
        } else {
            CustomDialog dialog;
            dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_measurestopconfirm);
            dialog.show();

            View tv_cance = dialog.findViewById(R.id.dialog_confirm_cancel);
            tv_cance.setOnClickListener(view -> {
                dialog.dismiss();
            });

            View tv_con = dialog.findViewById(R.id.dialog_confirm_confirm);
            tv_con.setOnClickListener(view -> {
                dialog.dismiss();
                measureFlag = false;
                // The stream and the timer are stopped before saveMeasureData reads the record
                // from BlueManager.
                BlueManager.instance().stopBlueMsg(true);
                stopTimer();
                saveMeasureData();
            });
        }
    }

    private void saveMeasureData() {
        // The same save steps as the disconnect path: set the family id, store the JSON under
        // "ECG", then open the report screen, which also finishes this one.
        ElectrocardioBO ecg = BlueManager.instance().getHealthRecord();
        ecg.setFamilyId(familyId);
        CacheManager.addCache(new String[]{"ECG"}, new Object[]{gson.toJson(ecg)});
        toEcgGReportActivity();
    }
}
