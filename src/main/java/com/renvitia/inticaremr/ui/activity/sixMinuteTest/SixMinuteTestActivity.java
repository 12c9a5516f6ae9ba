/*
 * Runs a timed six-minute walking test: a six-second on-screen countdown starts a background
 * thread that counts a 360-second clock down through UPDATE_TIMER messages. Meanwhile handleMsg
 * receives step counts, heart rates, electrode-drop notices and connection losses from the
 * Bluetooth side, and plays voice prompts at each minute mark and every further 100 m walked. The
 * test ends when the clock reaches zero, when the user confirms the End dialog, or when the device
 * drops, and all three paths go through upload(). upload() builds the result, saves a local
 * record, then uploads the ECG file and report or opens the next screen. The sportStart flag is
 * shared with the timer thread, and clearing it stops the clock.
 */
package com.renvitia.inticaremr.ui.activity.sixMinuteTest;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.datebase.DBUtil;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.activity.heartLung.SportStopReasonActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

/**
 * 六分钟测试
 */
public class SixMinuteTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The UPDATE_TIMER tick below counts this down once a second, so 360 is the six-minute test
     * length in seconds.
     */
    String TAG = SixMinuteTestActivity.class.getSimpleName();


    /**
     * Read from the cache as strings with a default of "0", and used in the step-length and
     * target-distance formulas.
     */
    private float height;
    private float weight;

    private TextView sport_test_time_min;
    private TextView sport_test_time_sec;
    private TextView sport_test_step;
    private TextView conmection_state;
    private TextView sport_test_heart;
    private TextView sport_test_count;
    private TextView sport_test_aimdistance;
    private TextView sport_sound;
    private TextView location_info;

    /**
     * Remaining test seconds, decremented by the timer thread once a second; prompts and the end
     * of the test key off exact values of it.
     */
    private int time = 360;
    private double stepSize;
    private double aimDistance;

    /**
     * Lets the electrode-drop announcement play only once for the whole activity.
     */
    private boolean flag = true;
    int stepCount;
    /**
     * Multiplier for the next 100 m milestone: the distance announcement fires when the distance
     * passes 100 × speechCount.
     */
    private int speechCount = 1;
    private SpeechUtil speechUtil;
    /**
     * Read by the timer thread's loop; setting it false from upload(), onDestroy() or a disconnect
     * ends the loop after its current sleep.
     */
    private boolean sportStart = true;
    boolean isInterrupt = false; //为true 表示点击结束按钮结束测试
    private SixMinuteTestUploadBO sixMinuteTestUpload;

    /**
     * Number shown by the start countdown, decremented on each tick from 6.
     */
    private int timeDown = 6;

    private PowerManager.WakeLock lock;

    private String birth;

    private boolean isDisConnected = false;//为true表示设备断开

    @Override
    protected void handleMsg(Message msg) {
        // Messages arrive on the UI thread, from the timer thread and from the Bluetooth manager.
        switch (msg.what) {
            case ID.MSG_DEVICE_CONNECTED_FALIED: //连接失败
            case ID.MSG_DEVICE_DISCONNECTED://连接丢失
                conmection_state.setText("设备断开");
                sportStart = false;
                isDisConnected = true;
                // A lost or failed connection ends the test at once; upload() records the result
                // with isDisConnected set, so it takes the disconnect branch.
                upload();
                dismissLoadingDialog();
                finish();
                break;

            case ID.MSG_STEP: //计步回调
                stepCount = (int) msg.obj;
                sport_test_step.setText(String.valueOf(stepCount));
                break;

            case ID.MSG_HEART_RATE: //心率回调
                currentHeartRate = (int) msg.obj;
                sport_test_heart.setText(String.valueOf(currentHeartRate));
                break;

            case ID.UPDATE_TIMER: //计时中...

                // The formatted time is assumed to read as "MM:SS": characters 0–1 are minutes and
                // 3–4 are seconds.
                String ms = Utils.secToTime_MS(time);
                sport_test_time_min.setText(ms.substring(0, 2));
                sport_test_time_sec.setText(ms.substring(3, 5));

                // A prompt is only spoken if nothing else is playing at that exact second, so a
                // busy speaker skips that milestone's prompt.
                if (!SpeechUtil.isSpeaking()) {
                    if (time == 300) {
                        speechUtil.speaking(getString(R.string.text_six_speech_5));
                        sport_sound.setText(getString(R.string.text_six_speech_5));
                    } else if (time == 240) {
                        speechUtil.speaking(getString(R.string.text_six_speech_4));
                        sport_sound.setText(getString(R.string.text_six_speech_4));
                    } else if (time == 180) {
                        speechUtil.speaking(getString(R.string.text_six_speech_3));
                        sport_sound.setText(getString(R.string.text_six_speech_3));
                    } else if (time == 120) {
                        speechUtil.speaking(getString(R.string.text_six_speech_2));
                        sport_sound.setText(getString(R.string.text_six_speech_2));
                    } else if (time == 60) {
                        speechUtil.speaking(getString(R.string.text_six_speech_1));
                        sport_sound.setText(getString(R.string.text_six_speech_1));
                    } else if (time == 15) {
                        speechUtil.speaking(getString(R.string.text_six_speech_16));
                        sport_sound.setText(getString(R.string.text_six_speech_16));
                    } else if (time == 0) {
                        speechUtil.speaking(getString(R.string.text_six_speech_0_stop));
                        sport_sound.setText(getString(R.string.text_six_speech_0_stop));
                    }
                }


                // Reaching zero ends the test through upload(), which also clears sportStart so
                // the clock stops.
                if (time == 0) {
                    HiLog.i(TAG, "运动结束");
                    upload();
                }


                // Distance is the displayed step count times the estimated step length, e.g. 150
                // steps × 0.7587 m ≈ 113.8 m, which passes 100 × 1, so speechCount becomes 2 and
                // the next announcement waits for 200 m.
                double sportDistance = Integer.valueOf(sport_test_step.getText().toString()) * stepSize;
                if (sportDistance > 100 * speechCount) {
                    speechCount++;
                    if (!SpeechUtil.isSpeaking())
                        speechUtil.speaking("当前运动" + Utils.formatDistance(sportDistance) + "米");
                }
                break;

            case ID.MSG_DROP: //电极脱落通知
                String text = (String) msg.obj;
                // Only texts containing the electrode-drop phrase are spoken, and only the first
                // one.
                if (flag && !SpeechUtil.isSpeaking() && text.contains("电极脱落")) {
                    speechUtil.speaking(text);
                    sport_sound.setText(text);
                    flag = false;
                }
                break;


        }
    }


    @Override
    protected int getLayoutId() {
        Utils.setStatus(this);
        return R.layout.activity_six_minute_test;
    }

    @Override
    protected void setupViews() {
        // The countdown's onFinish starts the timer thread created in initialized(), so that
        // thread must exist within six seconds.
        showTimerDown();

        //保持唤醒
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running so the timer thread and Bluetooth updates
        // continue with the screen off; it is released in onDestroy().
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "power:lock");
        lock.acquire();


        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.sport_test_end).setOnClickListener(this);
        sport_test_time_min = (TextView) getView(R.id.sport_test_time_minute);
        sport_test_time_sec = (TextView) getView(R.id.sport_test_time_second);
        sport_test_step = (TextView) getView(R.id.sport_test_step);
        conmection_state = (TextView) getView(R.id.conmection_state);
        sport_test_heart = (TextView) getView(R.id.sport_test_heart);
        sport_test_count = (TextView) getView(R.id.sport_test_count);
        sport_test_aimdistance = (TextView) getView(R.id.sport_test_aimdistance);
        sport_sound = (TextView) getView(R.id.sport_sound);


    }

    /**
     * 6S倒计时
     */
    private void showTimerDown() {
        TextView timer = (TextView) getView(R.id.time_down).findViewById(R.id.pop_time_tv);
        // Ticks every 1000 ms over 6000 ms, showing 5 down to 0 before onFinish hides the
        // countdown overlay.
        CountDownTimer couDown = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeDown >= 1) {
                    timeDown--;
                    timer.setText(String.valueOf(timeDown));
                }
            }

            @Override
            public void onFinish() {
                getView(R.id.time_down).setVisibility(View.GONE);
                getView(R.id.lin_six_measure).setVisibility(View.VISIBLE);
                if (speechUtil != null && !SpeechUtil.isSpeaking()) {
                    speechUtil.speaking("开始运动");
                    sport_sound.setText("开始运动");
                }


                // Starts the one-second clock; a Thread can only be started once.
                thread.start(); //开始测试
            }
        };
        couDown.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only shows a toast, so the test can't be left this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.showToast(mContext, R.string.text_sport_calcle, Toast.LENGTH_SHORT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initialized() {
        speechUtil = new SpeechUtil();
        // The upload object comes pre-filled from the shared BeanDeliverBO holder and is filled in
        // further here and in upload().
        sixMinuteTestUpload = BeanDeliverBO.getInstance().getSixMinuteTestUploadBO();

        HiLog.i(TAG, "initialized():" + sixMinuteTestUpload.toString());

        height = Float.parseFloat(CacheManager.getString("HEIGHT", "0"));
        weight = Float.parseFloat(CacheManager.getString("WEIGHT", "0"));
        birth = CacheManager.getString("BIRTH", "");

        // Estimated step length in metres; for height 170 and weight 60: 0.70057 + 0.05796 +
        // 0.000201 ≈ 0.7587 m.
        stepSize = (0.004121 * height + 0.000966 * weight + 0.000201);
        // Target distance uses a sex-specific formula. Male, 170 cm, 60 kg, age 40: 1286.9 − 200.8
        // − 105.6 − 462 = 518.5 m. Female with the same values: 358.7 − 231.2 − 137.4 + 528 =
        // 518.1 m.
        if (CacheManager.getString("SEX", "M").equals("M")) {
            aimDistance = 7.57 * height - 5.02 * Utils.calcalculateAge(birth) - 1.76 * weight - 309 - 153;
        } else {
            aimDistance = 2.11 * height - 5.78 * Utils.calcalculateAge(birth) - 2.29 * weight + 667 - 139;
        }


        HiLog.i(TAG, "aimDistance:" + aimDistance + "," + Utils.formatDouble(aimDistance, 2));
        sixMinuteTestUpload.setPredictDistance(String.valueOf(Utils.formatDouble(aimDistance, 2)));
        // sport_test_aimdistance is assigned in setupViews(), so this needs setupViews() to have
        // run. The step estimate divides the target by a step length from truncated height and
        // weight, e.g. 518.5 / 0.7587 ≈ 683 steps.
        sport_test_aimdistance.setText(String.format(getResources().getString(R.string.prospect_distance), Utils.formatDistance(aimDistance)) + "，约" + (int) (aimDistance / (0.004121 * (int) height + 0.000966 * (int) weight + 0.000201)) + "步");

        // The start time is taken here, before the countdown, so the duration computed in upload()
        // includes the six-second countdown.
        sixMinuteTestUpload.setTestTime(Utils.getCurrentTime2());

        BlueManager.instance().startBlueMsg();

        // Created now but started only by the countdown's onFinish.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop checks sportStart only between sleeps, so up to one more tick can
                    // arrive after it is cleared.
                    while (sportStart) {
                        Thread.sleep(1000);
                        time--;
                        Global.sendMsg(ID.UPDATE_TIMER);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Like the back key, this button only shows a toast.
            case R.id.left_layout:
                HiLog.i("sixMinuteTest", "点击返回");
                Utils.showToast(mContext, R.string.text_sport_calcle, Toast.LENGTH_SHORT);
                break;


            case R.id.sport_test_end:
                final CustomDialog dialog = new CustomDialog(getContext(), CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_stoptest);
                dialog.show();
                dialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(view1 -> dialog.dismiss());
                // Confirming marks the test as interrupted before upload(), which selects the
                // stop-reason branch and stop flag 1.
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(view1 -> {
                    dialog.dismiss();
                    sportStart = false;
                    isInterrupt = true;
                    upload(); //点击结束测试
                });

                break;


        }
    }

    int currentHeartRate;

    private Thread thread;

    private void upload() {

        // Bluetooth message delivery is stopped before the health record is read, so the record
        // covers the whole test.
        BlueManager.instance().stopBlueMsg(false);

        ElectrocardioBO electrocardioBO = BlueManager.instance().getHealthRecord();


        sportStart = false;
        // Distance is step length × steps rounded to two decimals, e.g. 0.7587 × 683 ≈ 518.19 m.
        sixMinuteTestUpload.setDistance(String.valueOf(Utils.formatDouble(stepSize * stepCount, 2)));
        // This exercise load is replaced by the METs value set further down.
        sixMinuteTestUpload.setExerciseload((4.948 + 0.023 * Float.parseFloat(sixMinuteTestUpload.getDistance())) / 3.5);
        String endtime = Utils.getCurrentTime2();
        int duration = Utils.getTimeBetweenSecondValue(sixMinuteTestUpload.getTestTime(), endtime);
        sixMinuteTestUpload.setDurationTime(duration);

        BeanDeliverBO.getInstance().setSixMinuteTestUploadBO(sixMinuteTestUpload);

        HiLog.i(TAG, "运动结束，跳转");
        sixMinuteTestUpload.setAtRate(electrocardioBO.getAverageHr());
        // A heart-rate label still showing "--" means no heart rate was received, so the recorded
        // rate is 0.
        if (sport_test_heart.getText().toString().equals("--")) {
            sixMinuteTestUpload.setAtRate(0);
        } else {
            sixMinuteTestUpload.setAtRate(electrocardioBO.getAverageHr());
        }
        sixMinuteTestUpload.setEcgLocationFile(electrocardioBO.getLocationFile());



        // Speed is distance over the elapsed seconds, then scaled by 16.67. E.g. 518.19 / 366 ≈
        // 1.416 gives about 23.6, which is not above 90, so METs = 1 + 2.36 / 3.5 ≈ 1.67.
        double speed = stepSize * stepCount / ((double) duration);
        double sportSpeed = speed * 16.67;
        double mOESpeed;
        if (sportSpeed > 90) {
            mOESpeed = Utils.formatDistance(1 + (sportSpeed * 0.2) / 3.5);
        } else {
            mOESpeed = Utils.formatDistance(1 + (sportSpeed * 0.1) / 3.5);
        }

        sixMinuteTestUpload.setAtMets(mOESpeed);
        sixMinuteTestUpload.setExerciseload(mOESpeed);

        sixMinuteTestUpload.setGenerate(6);
        sixMinuteTestUpload.setType(6);
        sixMinuteTestUpload.setStepNum(stepCount);

        // An interrupted or disconnected test gets stop flag 1; only a test that ran the full time
        // gets 0.
        if (isInterrupt) { // 点击结束测试
            sixMinuteTestUpload.setStopFlag(1);
        } else if (isDisConnected) {//设备断开。
            sixMinuteTestUpload.setStopFlag(1);
        } else { //时间运行完成后。
            sixMinuteTestUpload.setStopFlag(0);
        }

        sixMinuteTestUpload.setMaxHeartRate(electrocardioBO.getMaxHr());
        BeanDeliverBO.getInstance().setMaxHr(electrocardioBO.getMaxHr());
        sixMinuteTestUpload.setMinHeartRate(electrocardioBO.getMinHr());
        sixMinuteTestUpload.setAllHr(electrocardioBO.getHeartRateValues());
        sixMinuteTestUpload.setAbnormalCount(electrocardioBO.getDiseaseCount());

        BeanDeliverBO.getInstance().setSixMinuteTestUploadBO(sixMinuteTestUpload);

        HiLog.i(TAG, "运动结束，跳转");
        // A record is keyed by family id and test time; if one already exists it is not added
        // again.
        if (DBUtil.instance().isRecordExist(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime())) {
            HiLog.i(TAG, "已存在该记录");
        } else {
            HiLog.i(TAG, "不存在该记录 " + sixMinuteTestUpload.toString());
            DBUtil.instance().addSixRecord(sixMinuteTestUpload);
        }

        // Interrupted: send the ECG file if online, stop Bluetooth fully, then open the
        // stop-reason screen with skipping disabled.
        if (isInterrupt) { // 点击结束测试
            if (Utils.isNetworkConnected(SixMinuteTestActivity.this)) {
                HttpUtils.getInstance().uploadHealthFile(uploadFile, sixMinuteTestUpload.getEcgLocationFile(), CacheManager.getString("FAMILY_ID", ""));
            }
            BlueManager.instance().stopBlueMsg(true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("canSkip", false);
            startActivity(SportStopReasonActivity.class,bundle);
            finish();
        } else if (isDisConnected) {//设备断开。
            sixMinuteTestUpload.setReason("设备断开");
            Utils.showToast(this, R.string.tip_device_six_disconnected, Toast.LENGTH_SHORT);
            upLoad();
        } else { //时间运行完成后。
            if (Utils.isNetworkConnected(SixMinuteTestActivity.this)) {
                HttpUtils.getInstance().uploadHealthFile(uploadFile, sixMinuteTestUpload.getEcgLocationFile(), CacheManager.getString("FAMILY_ID", ""));
            }
            BeanDeliverBO.getInstance().setSportEndTime(System.currentTimeMillis() / 1000);
            startActivity(OneMinuteHrRecoverActivity.class);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the timer thread exit; the wake lock taken in setupViews() is
        // released here.
        sportStart = false;
        lock.release();//放
    }

    /**
     * On success this stores the server path and id in the local record, then marks it with status
     * 2; after a disconnect it goes on to send the report.
     */
    HttpCallBack<FileEntyResult> uploadFile = new HttpCallBack<FileEntyResult>() {
        @Override
        public void onSuccess(FileEntyResult fileEntyResult) {
            // The server's file path and id are kept on the upload object so a later report can
            // reference them.
            sixMinuteTestUpload.setEcgFilePath(fileEntyResult.getData().getFilePath());
            sixMinuteTestUpload.setEcgFileId(fileEntyResult.getData().getId());

            DBUtil.instance().updateSixRecord(sixMinuteTestUpload.getFamilyId(),
                    sixMinuteTestUpload.getTestTime(),
                    sixMinuteTestUpload.getEcgFilePath(),
                    sixMinuteTestUpload.getEcgFileId());

            // Its status is then set to 2 with the flag 1.
            DBUtil.instance().updateSixRecord(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime(), 2, 1);      //发布

            HiLog.i(TAG, "心电文件上传成功");
            BeanDeliverBO.getInstance().setSixMinuteTestUploadBO(sixMinuteTestUpload);
            // Only the disconnect path continues to the report here; the other paths stop after
            // the file upload.
            if (isDisConnected) {
                uploadReport();
            }
        }
    };

    /**
     * Sends the ECG file first when no server path is known yet; its callback then sends the
     * report because isDisConnected is set. Offline, the activity just finishes.
     */
    private void upLoad() {
        showLoadingDialog(R.string.progress_uploading);

        if (TextUtils.isEmpty(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgFilePath())) {
            if (Utils.isNetworkConnected(this))
                HttpUtils.getInstance().uploadHealthFile(uploadFile, sixMinuteTestUpload.getEcgLocationFile(), CacheManager.getString("FAMILY_ID", ""));
            else finish();
        } else {
            uploadReport();
        }
    }

    /**
     * Sends the shared upload object; on success it dismisses the dialog, sets the record's status
     * to 1, broadcasts a refresh action and finishes. Without a network it finishes at once, and
     * the local record stays as saved in upload().
     */
    private void uploadReport() {
        if (Utils.isNetworkConnected(this)) {
            HttpUtils.getInstance().upLoadSixTestResult(new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    dismissLoadingDialog();
                    DBUtil.instance().updateSixRecord(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime(), 1, 1);      //发布
                    try {
                        HiLog.i(TAG, "收到通知，发送刷新健康助手广播");
                        // A failure while sending the broadcast is logged and does not stop
                        // finish() below.
                        Intent broadIntent = new Intent("com.renvitia.inticaremr.REFRSASH.MSG");
                        sendBroadcast(broadIntent);
                    } catch (Exception e) {
                        HiLog.i(TAG, " 发送刷新健康助手广播 异常");
                        e.printStackTrace();
                    }

                    finish();
                }
            }, BeanDeliverBO.getInstance().getSixMinuteTestUploadBO());

        } else finish();
    }

}
