/*
 * Runs one HRV measurement session from the moment the screen opens. initialized starts the
 * Bluetooth ECG stream and a one-second Timer, and each tick is handled in handleMsg, which
 * advances the progress circle and elapsed time until 300 seconds, when the session stops without
 * a dialog. Stopping early through back, the header or the stop button asks for confirmation:
 * under 180 seconds the data is dropped, otherwise afterStopMeasure runs the native HRV algorithm,
 * fills an HrvRecordBO and uploads it. A successful upload hands the record to BeanDeliverBO and
 * opens the report screen, while the other endings return to HrvPageActivity.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.bean.HrvUploadResultBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.jni.JniDeal;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.EcgView;
import com.renvitia.inticaremr.ui.view.ProgressCircle;
import com.renvitia.inticaremr.ui.view.RippleView;

import java.util.Timer;
import java.util.TimerTask;

public class HrvMeasureActivity extends BaseActivity implements BlueManager.OnEcgDataListener{
    public String TAG = HrvMeasureActivity.class.getSimpleName();
    TextView tv_btn;
    TextView title_tv, tv_remainingtime, tv_measure_state, right_tv;
    RelativeLayout image_btn_stop;
    LinearLayout left_layout;
    private EcgView ecgView;
    private TextView tx_gain,tx_basetime;
    ImageView iv_toreport;
    RippleView hrvRippleView;
    private SpeechUtil speechUtil;
    private ProgressCircle progreeCircle;
    Context mContext;
    private int gainInt;//增益
    private int timeBaseInt;//基线密度
    /**
     * True from toStartMeasure until a stop path clears it; back and the header button use it to
     * choose between the stop dialog and leaving at once.
     */
    boolean measureFlag = false;//开始测量标记

    /**
     * Shared singleton that carries the uploaded record on to the report screen.
     */
    BeanDeliverBO beanDeliver;
    private HrvRecordBO hrvRecord;

    private Timer timer;
    /**
     * Full session length in seconds; reaching it ends the measurement without asking.
     */
    private int measureTime = 300;
    /**
     * Incremented once per timer tick in handleMsg and reset to 0 by startTimer.
     */
    private int secondCounts;//秒数
    /**
     * Sessions shorter than this many seconds are not saved.
     */
    private int minMeasureTime = 180;

    /**
     * Output buffer for the native HRV call; afterStopMeasure copies its five entries into the
     * record.
     */
    private float[] lifeIndex = new float[5];
    private float[] hrvData = new float[7];//无用
    private float[] other = new float[2048];//无用
    private float[] afibData = new float[2048];//无用

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_hrv_measure_bt);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.title_activity_help);

        ecgView = (EcgView) getView(R.id.ecg_view);
        mContext = HrvMeasureActivity.this;
        tx_gain = (TextView) getView(R.id.text_gain);
        tx_basetime = (TextView) getView(R.id.text_basetime);
        tv_btn = (TextView) getView(R.id.tv_btn);
        image_btn_stop = (RelativeLayout) getView(R.id.image_btn_stop);
        tv_remainingtime = (TextView) getView(R.id.tv_remainingtime);
        tv_measure_state = (TextView) getView(R.id.tv_measure_state);
        progreeCircle = (ProgressCircle) getView(R.id.id_progresscircle);
        iv_toreport = (ImageView) getView(R.id.iv_toreport);
        hrvRippleView = (RippleView) getView(R.id.id_hrvRippleView);
        hrvRippleView.setPaintColor();

        left_layout = (LinearLayout) getView(R.id.left_layout);
        // While measuring, leaving goes through the stop dialog; otherwise it returns to the HRV
        // main page directly.
        left_layout.setOnClickListener(view -> {
            if (measureFlag){
                toStopMeasure();
            }else{//未开始测试
                toHrvPageActivity();
            }
        });
        //停止测量
        image_btn_stop.setOnClickListener(view -> toStopMeasure());

        //帮助页面
        getView(R.id.right_layout).setOnClickListener(view -> {
            startActivity(new Intent(mContext, HrvHelpActivity.class));
        });
    }


    @Override
    protected void initialized() {
        // Registers this activity to receive ECG samples in onEcgData; onDestroy removes it again.
        BlueManager.instance().setEcgDataListener(this);
        speechUtil = new SpeechUtil();
        beanDeliver = BeanDeliverBO.getInstance();
        //获取画板宽高
        new Handler().postDelayed(() ->
                ecgView.init(ecgView.getWidth(),ecgView.getHeight(),gainInt+"",timeBaseInt+"",6), 300);
        // The chart init posted just above runs 300 ms later, once the view has a measured size,
        // and reads gainInt and timeBaseInt as they are at that moment; the stream and timer start
        // right away.
        toStartMeasure();
    }

    @Override
    public void onEcgData(int value, int viewFlag, int arg, int index, int reserved, float flag0, float flag1, float flag2, float flag3, float flag4) {
        if (ecgView != null) {

            // The five float flags are truncated to int before they reach the view.
            ecgView.addEcgData(value, viewFlag, arg, (int) flag0, (int) flag1, (int) flag2, (int) flag3, (int) flag4);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {

            case ID.MSG_HEART_RATE:
                HiLog.i(TAG, "心率：" + msg.obj);

                break;
            case MyTimerTask.SECOND:
                secondCounts++;
                HiLog.i(TAG, "hrv secondCounts:" + secondCounts);
                // Fraction of the full session; for example, 150 of 300 seconds gives 0.5.
                progreeCircle.setPercent((float)secondCounts/measureTime);//刷新滚动圆圈
                tv_remainingtime.setText(Utils.secToTime_MS(secondCounts));

                // The counter rises by exactly one per tick, so this equality holds on the tick
                // that reaches 300.
                if (secondCounts == measureTime){//设置规定时间停止
                    BlueManager.instance().stopBlueMsg(false);
                    measureFlag = false;

                    stopTimer();
                    afterStopMeasure();
                }
                break;
            // The stream is stopped on every disconnect; dialogs appear only if a measurement was
            // running.
            case ID.MSG_DEVICE_DISCONNECTED://DisconnectedDialog
                BlueManager.instance().stopBlueMsg(false);
                if (measureFlag) {
                    measureFlag = false;
                    stopTimer();
                    // Below 180 seconds the dialog only reports that nothing is saved, then
                    // returns to the HRV page.
                    if (secondCounts < minMeasureTime) {//时间不足3分钟,不保存数据
                                CustomDialog confirmDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.alertdialog_bleconn);

                        confirmDialog.show();
                        TextView tv = (TextView) confirmDialog.findViewById(R.id.dialog_ble_info);
                        tv.setText(getResources().getString(R.string.title_dialog_disconnect_not_save));
                        confirmDialog.findViewById(R.id.tv_b_confim).setOnClickListener(view -> {
                            confirmDialog.dismiss();
                            toHrvPageActivity();
                            Utils.showToast(mContext, R.string.toast_tip_hrvinterrupt, Toast.LENGTH_SHORT);
                        });
                    } else {//如果测量成功,保存到服务器
                        CustomDialog confirmDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.alertdialog_bleconn);
                        confirmDialog.show();
                        stopTimer();

                        TextView tv = (TextView) confirmDialog.findViewById(R.id.dialog_ble_info);
                        tv.setText(getResources().getString(R.string.warning_device_disconnected_with_stop_measure));
                        // With enough data, the record is computed and uploaded only after the
                        // user confirms this dialog.
                        confirmDialog.findViewById(R.id.tv_b_confim).setOnClickListener(view -> {
                            confirmDialog.dismiss();
                            measureFlag = false;
                            afterStopMeasure();
                        });
                    }
                }
                break;
            case ID.MSG_DROP:
                String tmp = (String) msg.obj;
                HiLog.y(TAG, "MSG_NOISE  tmp:" + tmp);
                if (tmp != null){
                    // The lead-off message is spoken only when nothing else is being spoken and
                    // secondCounts % 30 is 10, that is at 10, 40, 70 seconds and so on; the toast
                    // shows for every non-null message.
                    if (!SpeechUtil.isSpeaking()&&tmp.equals(getResources().getString(R.string.lead_off))){
                        if (secondCounts % 30 == 10)speechUtil.speaking(tmp);
                    }
                    Utils.showToast(mContext,tmp,Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached first so no further samples reach this activity while it is torn down.
        BlueManager.instance().setEcgDataListener(null);
        // A session still running when the screen is destroyed is stopped without being saved.
        if (measureFlag) {
            BlueManager.instance().stopBlueMsg(false);
            measureFlag = false;
        }
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        if (measureFlag){
            toStopMeasure();
        }else{//未开始测试
            toHrvPageActivity();
        }
    }

    private void startTimer(){
        HiLog.i(TAG, "hrv 开始计时");
        secondCounts = 0;//开始新的计时
        // A new Timer is made per start; with delay 0 the first tick, and so secondCounts 1, comes
        // at once, then one every 1000 ms.
        timer = new Timer();
        MyTimerTask timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * HRV测量和HRV报告跳转
     */
    private void toHrvReportActivity(){
        // finish removes the measuring screen, so back from the report does not return to it.
        startActivity(new Intent(mContext, HrvReportActivity.class));
        finish();
    }

    private void stopTimer(){
        HiLog.i(TAG, "hrv 结束计时");
        // The ripple animation is stopped even when no timer exists.
        hrvRippleView.stop();
        if (timer != null){
            timer.cancel();
            HiLog.i(TAG, "hrv 结束计时成功");
        }
    }
    /**
     * HRV测量和HRV主页(HrvPageActivity)跳转
     */
    private void toHrvPageActivity(){
        Intent mIntent = new Intent(mContext, HrvPageActivity.class);
        // Tells the HRV page whether the device is still connected.
        mIntent.putExtra("BleConnectState",BlueManager.instance().isDeviceConnected());
        startActivity(mIntent);
        finish();
    }

    /**
     * 开始测量
     */
    private void toStartMeasure(){
        BlueManager.instance().startBlueMsg();
        hrvRippleView.start();
        hrvRecord = new HrvRecordBO();
        // Begin time, family id and device address are set here; end time, indexes and duration
        // are added in afterStopMeasure.
        hrvRecord.setFamilyId(CacheManager.getString("FAMILY_ID",""));
        hrvRecord.setBeginTime(Utils.getCurrentTime2());
        hrvRecord.setMacAddr(beanDeliver.getMac_addr());
        measureFlag = true;
        startTimer();
    }

    /**
     * 结束测量
     */
    private void toStopMeasure(){
        // The threshold decides what confirming does: under 180 seconds the session is discarded,
        // otherwise it is computed and uploaded. Cancel in either dialog keeps the measurement and
        // timer running.
        if (secondCounts < minMeasureTime) {
            CustomDialog confirmDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_measurestopconfirm);
            confirmDialog.show();
            TextView tv = (TextView) confirmDialog.findViewById(R.id.dialog_confirm_content);
            tv.setText(R.string.dialog_tip_hrvinterrupt);
            confirmDialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(view -> confirmDialog.dismiss());
            confirmDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(view -> {
                confirmDialog.dismiss();
                BlueManager.instance().stopBlueMsg(false);
                measureFlag = false;
                stopTimer();
                Utils.showToast(mContext, R.string.toast_tip_hrvinterrupt, Toast.LENGTH_SHORT);
                toHrvPageActivity();
            });
        } else {//时长达到3分钟, 确认后保存数据
            CustomDialog confirmDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_measurestopconfirm);
            confirmDialog.show();
            confirmDialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(view -> confirmDialog.dismiss());
            confirmDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(view -> {
                confirmDialog.dismiss();
                BlueManager.instance().stopBlueMsg(false);
                measureFlag = false;
                stopTimer();
                afterStopMeasure();
            });
        }

    }

    private void afterStopMeasure() {
        hrvRecord.setEndTime(Utils.getCurrentTime2());
        // The native call fills lifeIndex; the other three arrays are passed as buffers and are
        // not read here.
        JniDeal.getInstance().algorithmHrv(lifeIndex, hrvData, afibData, other);

        HiLog.i(TAG, "lifeIndex.length:" + lifeIndex.length);
        int i = 0;
        for (float item : lifeIndex) {
            HiLog.i(TAG, "lifeIndex[" + i + "]:" + item);
            i++;
        }

        try {
            // Index order: 0 average heart rate, 1 mental stress, 2 fatigue, 3 compressive
            // resistance, 4 autonomic nerve; the last keeps 3 decimals and the rest keep 1.
            hrvRecord.setAverageHr(Utils.formatFloat(lifeIndex[0],1));
            hrvRecord.setMentalStress(Utils.formatFloat(lifeIndex[1],1));
            hrvRecord.setFatigalDegree(Utils.formatFloat(lifeIndex[2],1));
            hrvRecord.setCompressiveResistance(Utils.formatFloat(lifeIndex[3],1));
            hrvRecord.setAutonomicNerve(Utils.formatFloat(lifeIndex[4],3));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(mContext, R.string.toast_hrvfailed_1, Toast.LENGTH_SHORT);
            toHrvPageActivity();
            return;
        }

        // Duration in seconds comes from the difference between the two stored time strings.
        String s = Utils.getTimeBetweenValues(hrvRecord.getBeginTime(), hrvRecord.getEndTime());
        hrvRecord.setDurationTime(Utils.timeToSec(s));

        //然后将数据上传服务器
        if (Utils.isNetworkConnected(mContext)) {

            // Uploads only with a network connection; only onSuccess is handled here, storing the
            // server id on the record and passing it on before the report opens.
            HttpUtils.getInstance().addHrvValue(new HttpCallBack<HrvUploadResultBO>() {
                @Override
                public void onSuccess(HrvUploadResultBO bean) {
                    hrvRecord.setId(bean.getData().getId());
                    beanDeliver.setHrvRecord(hrvRecord);
                    toHrvReportActivity();
                }

            }, hrvRecord);

        } else {
            // Without a connection the computed record is not kept and the user goes back to the
            // HRV page.
            Utils.showToast(mContext, R.string.toast_hrvfailed_1, Toast.LENGTH_SHORT);
            toHrvPageActivity();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults 10 and 25 apply when nothing was stored; both labels are refreshed on every
        // resume.
        gainInt = CacheManager.getInt("gain",10);//获取存在本地的增益
        timeBaseInt = CacheManager.getInt("timeBase",25);//获取存在本地的基线密度设置
        tx_gain.setText(gainInt+getResources().getString(R.string.settings_gain_unit));//设置增益文字
        tx_basetime.setText(timeBaseInt+getResources().getString(R.string.settings_timebase_unit));//设置基线密度
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrvmeasure;
    }

    public static class MyTimerTask extends TimerTask {
        /**
         * Message code sent on each tick and matched by the SECOND case in handleMsg.
         */
        static final int SECOND = 303;

        @Override
        public void run() {
            // Runs on the Timer thread and only sends the code; the counter and UI updates happen
            // in handleMsg.
            Global.sendMsg(SECOND);
        }
    }
}
