/*
 * Runs a timed walking test. After a six-second lead-in, a worker thread counts down from 360
 * seconds and posts UPDATE_TIMER to handleMsg. handleMsg refreshes the clock, speaks a prompt at
 * each full minute and at zero, announces each further 100 meters, and calls upload at zero. Steps
 * come from the step-detector sensor and become distance through a step length derived from cached
 * height and weight, while a Timer turns each two-second window of steps into a speed. BlueManager
 * messages carry heart rate, lead warnings and counts, and upload packs the results into an
 * AtressTestAddBO for SportFeedbackActivity.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.sport.InitBDLocation;
import com.renvitia.inticaremr.ui.view.CustomDialog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 运动测试页面
 */
public class SportMeasureActivity extends BaseActivity implements View.OnClickListener {

    private InitBDLocation initBD;
    /**
     * Latest fix from the location listener, replaced on each callback and read on even seconds of
     * the countdown; it stays null until the first fix arrives.
     */
    private BDLocation location;
    private TextView sport_test_time, sport_test_distance, conmection_state, sport_test_heart, sport_test_speed, sport_test_aimdistance,
            sport_test_count, location_info,sport_sound;
    private AtressTestAddBO atressTest;
    /**
     * Seconds left in the test, lowered by one each second by the worker thread; the values 300,
     * 240, 180, 120, 60 and 0 trigger spoken prompts, and 0 also triggers upload.
     */
    private int time = 360; //倒计时
    private double aimDistance, sportDistance;
    private final double EARTH_RADIUS = 6378137;
    private double mySelf_lat = 0;
    private double mySelf_lng = 0, Offset;
    private double old_lat = 0;
    private double old_lng = 0;
    private float weight, height;
    private String birth;
    private PowerManager.WakeLock lock;
    private boolean flag = true;//是否接收心率测试数据
    /**
     * Next 100-meter mark to announce; starting at 1, the first announcement comes once walked
     * distance passes 100.
     */
    private int speechCount = 1;//语音播报
    private int step;// 步数
    private Timer timer = new Timer();
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private Sensor stepDetector;
    /**
     * Step length, height * 0.004121 + weight * 0.000966 + 0.000201; with height 170 and weight 65
     * it is about 0.7636.
     */
    double stepSize; //步幅
    /**
     * Steps since the last two-second Timer run; the sensor callback raises it, and the Timer task
     * reads it and resets it to zero.
     */
    private int speedStep = 0;//摆动次数
    /**
     * Speed of the last two-second window, speedStep * stepSize / 2 rounded to two decimals;
     * handleMsg shows it multiplied by 3.6.
     */
    private double div = 0;
    private double speed; //行走速度
    private double mets;  //代谢当量
    private int timeDown = 6;//开始倒计时
    private  SpeechUtil speechUtil;
    /**
     * Keeps the countdown thread looping; cleared by the end dialog, by upload and by onDestroy.
     */
    private boolean sportStart = true;
    private Thread thread;


    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_DEVICE_CONNECTED_SUCCESS: //已连接
                conmection_state.setText("设备已连接");
                break;
            case ID.MSG_DEVICE_CONNECTED_FALIED://设备断开
            case ID.MSG_DEVICE_DISCONNECTED:
                conmection_state.setText("设备连接断开");
                // The dialog's only button closes the screen, so a lost connection ends the test
                // without upload.
                BlueManager.instance().stopBlueMsg(false);
                final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_conn_error);
                dialog.show();
                dialog.findViewById(R.id.tv_b_confim).setOnClickListener(v -> {
                    dialog.dismiss();
                    finish();
                });
                break;
            case ID.MSG_DROP: //设备提示信息
                String obj = (String) msg.obj;
                // Texts shorter than two characters are neither toasted nor spoken.
                if (obj.length() < 2) {
                    return;
                }
                Utils.showToast(getApplicationContext(), obj, 0);
                // "导联脱落" is spoken only once until the next MSG_HEART_RATE sets flag back to
                // true, which avoids repeating the warning on every packet.
                if (flag && !SpeechUtil.isSpeaking() && obj.equals("导联脱落")) {
                    speechUtil.speaking(obj);
                    sport_sound.setText(obj);
                    flag = false;
                }
                break;
            case ID.MSG_HEART_RATE: //心率
                sport_test_heart.setText(String.valueOf(msg.obj));
                 // A heart-rate packet re-arms the lead warning so a later MSG_DROP can speak it
                 // again.
                 flag = true;
                break;
            case ID.MSG_DISEASE_LIST://阈值上传累计次数
                sport_test_count.setText(String.valueOf(msg.obj));
                break;
            case ID.UPDATE_TIMER://计时
                sport_test_time.setText(Utils.secToTime_MS((time)));

                // A minute prompt that falls on a second while speech is busy is skipped rather
                // than delayed, since time has moved on by the next tick.
                if (!SpeechUtil.isSpeaking()) { //时间计算
                    if (time == 300) {
                        speechUtil.speaking(getString(R.string.text_six_speech_5));
                        sport_sound.setText(getString(R.string.text_six_speech_5));
                    }else if (time == 240) {
                        speechUtil.speaking(getString(R.string.text_six_speech_4));
                        sport_sound.setText(getString(R.string.text_six_speech_4));
                    }else if (time == 180) {
                        speechUtil.speaking(getString(R.string.text_six_speech_3));
                        sport_sound.setText(getString(R.string.text_six_speech_3));
                    }else if (time == 120) {
                        speechUtil.speaking(getString(R.string.text_six_speech_2));
                        sport_sound.setText(getString(R.string.text_six_speech_2));
                    }else if (time == 60) {
                        speechUtil.speaking(getString(R.string.text_six_speech_1));
                        sport_sound.setText(getString(R.string.text_six_speech_1));
                    }else if (time == 0) {
                        speechUtil.speaking(getString(R.string.text_six_speech_0));
                        sport_sound.setText(getString(R.string.text_six_speech_0));
                    }
                }

                if (location!= null) {
                      // Speed and position are sampled on even seconds only; e.g. a div of 1.91 is
                      // shown as 6.88.
                      if(time%2 == 0){
                    sport_test_speed.setText("" + new BigDecimal(div * 3.6).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    mySelf_lat = location.getLatitude();
                    mySelf_lng = location.getLongitude();
                    // Zero coordinates mean no earlier fix is stored, so the first sample only
                    // records a starting point.
                    if (old_lat != 0 && old_lng != 0) //GPS
                        Offset = gps2m(old_lat, old_lng, mySelf_lat, mySelf_lng);
                    old_lat = mySelf_lat;
                    old_lng = mySelf_lng;
                    }
                }
                // The step label is parsed back into a step count and turned into distance; e.g.
                // 140 steps at 0.7636 give about 106.9, which passes the mark while speechCount is
                // 1.
                double stp = Integer.valueOf(sport_test_distance.getText().toString()) * stepSize;
                if (stp >speechCount *100) {//提示
                    // The mark advances even when speech is busy, so a skipped announcement is not
                    // repeated, and at most one mark is passed per tick.
                    speechCount++;
                    if (!SpeechUtil.isSpeaking())
                        speechUtil.speaking("当前运动" + Utils.formatDistance(stp) + "米");
                }//播报步数
                // The worker may still post one more tick, with time at -1, before it sees
                // sportStart cleared; that tick matches no prompt and does not upload again.
                if (time == 0) {
                    BlueManager.instance().stopBlueMsg(true);
                    upload();
                }
                break;
        }
    }


    @Override
    protected void setupViews() {
        // The lead-in's onFinish starts the thread built in initialized.
        showTimerDown();
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running so the countdown, the sensor and the Timer go
        // on with the screen off; onDestroy releases it.
        lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "power:lock");
        lock.acquire();
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.sport_test_end).setOnClickListener(this);
        sport_test_time = (TextView) getView(R.id.sport_test_time);
        sport_test_distance = (TextView) getView(R.id.sport_test_distance);
        conmection_state = (TextView) getView(R.id.conmection_state);
        sport_test_heart = (TextView) getView(R.id.sport_test_heart);
        sport_test_speed = (TextView) getView(R.id.sport_test_speed);
        sport_test_count = (TextView) getView(R.id.sport_test_count);
        location_info = (TextView) getView(R.id.location_info);
        sport_test_aimdistance = (TextView) getView(R.id.sport_test_aimdistance);
        sport_sound = (TextView) getView(R.id.sport_sound);

        // Shows the connection state before any connect or disconnect message arrives.
        if (BlueManager.instance().isDeviceConnected())
            conmection_state.setText("设备已连接");
        else
            conmection_state.setText("暂无设备连接");
    }

    /**
     * 运动前倒计时
     */
    private void showTimerDown() {
        final TextView timer = (TextView) getView(R.id.pop_time_down).findViewById(R.id.pop_time_tv);
        new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // onTick fires at the start and then about once a second, so the label shows 5, 4,
                // 3 and so on; the guard stops timeDown below zero.
                if (timeDown >= 1) {
                    timeDown--;
                    timer.setText(String.valueOf(timeDown));
                }
            }

            @Override
            public void onFinish() {
                getView(R.id.pop_time_down).setVisibility(View.GONE);
                getView(R.id.lin_measure).setVisibility(View.VISIBLE);
                // Speech is created in initialized, so the null check covers the lead-in ending
                // first.
                if(speechUtil != null && !SpeechUtil.isSpeaking()){
                    speechUtil.speaking("开始运动");
                    sport_sound.setText("开始运动");
                }

                    thread.start();
            }
        }.start();
    }

    /**
     * Divides v1 by v2 to scale decimals, rounding half up; building each BigDecimal from
     * Double.toString keeps the printed digits, e.g. div(3.818, 2, 2) gives 1.91. A zero v2 makes
     * BigDecimal.divide throw ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {

        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed with a toast, so the test is left through the end button or
        // left_layout.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Utils.showToast(getApplicationContext(), R.string.text_sport_calcle, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initialized() {
        speechUtil = new SpeechUtil();
        atressTest = new AtressTestAddBO();
        initBD = new InitBDLocation(getApplicationContext());
        // Missing height or weight default to 0, which leaves stepSize at 0.000201 and the walked
        // distance near zero.
        height = Float.parseFloat(CacheManager.getString("HEIGHT", "0"));
        weight = Float.parseFloat(CacheManager.getString("WEIGHT", "0"));
        birth = CacheManager.getString("BIRTH", "");

        // Male example: height 170, age 40, weight 65 give 1286.9 - 200.8 - 114.4 - 462 = 509.7;
        // the step estimate truncates height and weight to int and divides, giving about 667
        // steps.
        if (CacheManager.getString("SEX", "M").equals("M"))
            aimDistance = height * 7.57 - Utils.calcalculateAge(birth) * 5.02 - weight * 1.76 - 309 - 153;
        else aimDistance = height * 2.11 - Utils.calcalculateAge(birth) * 5.78 - weight * 2.29 + 667 - 139;
        // This label is set in setupViews, so that method must have run before this one.
        sport_test_aimdistance.setText("预计运动距离不少于" + Utils.formatDistance(aimDistance) + "米,约"
                + ((int) (aimDistance / (((int) height) * 0.004121 + ((int) weight) * 0.000966 + 0.000201))) + "步");

        initBD.start(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation loc) {
                location = loc;
            }
        });
        // The device message flow started here is stopped with true at time 0 and in onDestroy.
        BlueManager.instance().startBlueMsg();
        // Once a second, lowers time and posts UPDATE_TIMER to the UI handler. The loop ends when
        // sportStart is cleared, at the end button, in upload or in onDestroy, after at most one
        // more sleep.
        thread = new Thread(() -> {
            try {
                while (sportStart) {
                    Thread.sleep(1000);
                    time--;
                    Global.sendMsg(ID.UPDATE_TIMER);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        //计步
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // A step detector reports 1.0 per step; the label set here is the text that
                // handleMsg and upload parse back into steps.
                if (event.values[0] == 1.0) {
                    step++;
                    speedStep++;
                    sport_test_distance.setText(String.valueOf(step));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(sensorEventListener, stepDetector, SensorManager.SENSOR_DELAY_FASTEST);
        stepSize = height * 0.004121 + weight * 0.000966 + 0.000201; //步幅
        // Runs first after two seconds and then every two seconds on the Timer's own thread; e.g.
        // 5 steps at 0.7636 give 3.818 / 2 = 1.91.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                div = div(speedStep * stepSize, 2, 2);
                speedStep = 0; //摆动清零
            }
        }, 2000, 2000);
    }

    /**
     * 根据两点经纬度计算距离(米)
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Haversine great-circle distance on a sphere of radius EARTH_RADIUS in meters, with a and
        // b the latitude and longitude differences in radians.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals; because the divisor is a float literal, the result passes
        // through float precision.
        s = Math.round(s * 10000) / 10000.0F;
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Leaves without the confirm dialog; onDestroy still stops the device flow,
                // location, wake lock, Timer and sensor.
                finish();
                break;
            case R.id.sport_test_end://结束测试
                final CustomDialog dialog = new CustomDialog(getContext(), CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_stoptest);
                dialog.show();
                dialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(button -> dialog.dismiss());
                // Confirming stops location and the countdown loop, then replaces this screen with
                // SportStopReasonActivity without uploading.
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(button -> {
                    if(!SpeechUtil.isSpeaking()){
                        speechUtil.speaking("测试结束");
                    }
                    dialog.dismiss();
                    initBD.stop();
                    sportStart = false;
                    startActivity(SportStopReasonActivity.class);
                    finish();
                });
                break;
        }
    }

    private void upload() {
        ElectrocardioBO query = BlueManager.instance().getHealthRecord();
        initBD.stop();
        sportStart = false;
        // Walked distance is divided by 100 and rounded to two decimals through div(x, 1, 2); e.g.
        // 500 steps at 0.7636 give 381.8, so speed is 3.82.
        speed = div(Integer.valueOf(sport_test_distance.getText().toString())*stepSize/100, 1, 2);
        atressTest.setUid(CacheManager.getString("UID", ""));
        atressTest.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        atressTest.setSpeed(speed);
        atressTest.setTestTime(Utils.getCurrentTime2());
        atressTest.setFrequency("5");
        atressTest.setDuration("30");
        atressTest.setGenerate("6");
        atressTest.setPredictDistance("" + Utils.formatDistance(aimDistance));
        atressTest.setType(6);
        // A heart label still showing "--" means no heart-rate message arrived, so 0 is sent
        // instead of the record's average.
        if(sport_test_heart.getText().toString().equals("--"))
            atressTest.setAtRate(0);
        else
            atressTest.setAtRate(query.getAverageHr());

        if(sport_test_count.getText().toString().equals("--"))
            atressTest.setAbnormalCount(0);
        else
            atressTest.setAbnormalCount(Integer.parseInt(sport_test_count.getText().toString()));
        // With speed 3.82, speed * 16.67 is about 63.7, which is not above 90, so the 0.1 factor
        // applies: 1 + 63.7 * 0.1 / 3.5 is about 2.82 before Utils.formatDistance.
        if (speed * 16.67 > 90) //代谢当量
            mets = Utils.formatDistance(1 + ((speed * 16.67 * 0.2) / (3.5))).doubleValue();
        else
            mets = Utils.formatDistance(1 + ((speed * 16.67 * 0.1) / (3.5))).doubleValue();
        atressTest.setAtMets(mets);
        atressTest.setMaxMets(mets);
        atressTest.setExerciseload(mets);
        // Distance is sent unrounded, as the string form of steps * stepSize.
        atressTest.setDistance("" + Integer.valueOf(sport_test_distance.getText().toString())*stepSize);

        // The result is handed over through the BeanDeliverBO singleton before the feedback screen
        // opens.
        BeanDeliverBO.getInstance().setAtressTest(atressTest);
        startActivity(SportFeedbackActivity.class);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportmeasure;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlueManager.instance().stopBlueMsg(true);
        initBD.stop();
        sportStart = false;
        // Releases the wake lock taken in setupViews.
        lock.release();
        // Cancelling stops future two-second speed runs.
        timer.cancel();
        timer = null;
        sensorManager.unregisterListener(sensorEventListener);
    }
}
