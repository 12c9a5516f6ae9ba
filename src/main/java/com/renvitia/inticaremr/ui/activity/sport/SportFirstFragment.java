/*
 * Runs a timed exercise session screen. After a countdown, a worker loop started in initialized()
 * ticks once per unpaused second and records the heart rate, elapsed seconds, in-target seconds
 * and a status code for each tick. Every 30 ticks it sends that batch through upload(). Heart-rate
 * readings arrive through the activity's callback and set the in-range and above-range flags,
 * which the per-second tick in handleMsg uses to split time into in-target, high and low seconds
 * and to trigger voice prompts. Ending goes through stopAndUploadData, which fills the activity's
 * session record and sends a final batch marked as ended, or through stopAndExit, which leaves
 * without uploading.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bean.SportRecoveryBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.ToastUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.service.StepDetector;
import com.renvitia.inticaremr.ui.activity.ecg.EcgHelpActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.RoundProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @function: 运动进行中fragment
 */
public class SportFirstFragment extends BaseFragment implements Runnable {
    private final String TAG = SportFirstFragment.class.getSimpleName();
    private SportingActivity activity;
    private Resources resources;
    private SpeechUtil speechUtil;
    TextView tv_hr_value;//当前心率
    private TextView tv_speed_value;//时速

    private TextView tv_diseases_num;//疑似病例数值

    private TextView sport_sound;//语音播报
    private TextView sporting_1;//达标运动
    private TextView sporting_3;//总运动
    private TextView sporting_4;//运动里程

    /**
     * stop ends the loop in run(), and pause skips counting there while the loop keeps sleeping.
     * Both are written from the UI thread and read by the worker thread.
     */
    private boolean stop = false;
    boolean pause = false;
    /**
     * realHeartRate, sportDuration, passDuration, rateStatus and pauseFlag get one entry per
     * counted second, and upload() clears them after each send. rateStatusTotal is never cleared,
     * so it spans the whole session and is stored on the session record at the end.
     */
    private List<String> realHeartRate;//实时心率
    private List<String> sportDuration;//运动时长(秒)
    private List<String> passDuration;//达标时长(秒)
    private List<String> rateStatus;//心率状态  心率超上限:1 在目标心率区间:0 心率超下限:2
    private List<String> pauseFlag;//是否暂停 T:是 F:否
    private List<String> rateStatusTotal;//心率状态  心率超上限:1 在目标心率区间:0 心率超下限:2

    private String startTime;//开始时间
    private String endTime;//结束时间
    private String stepRate;//步频
    private String endFlag;//是否结束 T:是 F:否
    private String tag;//单项标识

    /**
     * Flips to false only once, the first time a reading exceeds the lower limit. It then picks
     * which ten-minute announcement text handleMsg uses.
     */
    private boolean isHeart = true;//心率尚未超过目标下限

    private SportRecoveryBO sportRecoveryBO;//上传运动过程数据

    /**
     * The averaging window is filled by the heart-rate callback after second 240 and reset each
     * time the mean is evaluated.
     */
    private float mean_minute;//每分钟的平均值
    private float sum_minute;//每分钟心率总值
    private int count_minute;//每分钟记录的心率值个数

    /**
     * Holds -1 before any evaluation, then 0 for below range, 1 for in range and 2 for above
     * range. A prompt plays only when the newly evaluated state differs from the stored one.
     */
    private int hrState = -1;//超上下限和达标时声音提醒，每个状态下只播放一次

    /**
     * The code before the switch runs for every dispatched message, so distance, the speed ring
     * and the signal-loss check refresh on any message type. Any exception, such as a non-numeric
     * heart-rate text, is logged and the rest of that message is skipped.
     */
    private void handleMsg(Message msg) {

        try {
            // Distance in metres is the activity's step count times stepSize. The label shows it
            // in kilometres with three decimals.
            sportDistance = Utils.formatDistance(activity.stepCount * stepSize).floatValue();
            sporting_4.setText(String.valueOf(Utils.formatFloat(sportDistance / 1000, 3)));

            // speechCount starts at 1, so the first distance announcement comes once distance
            // passes 100, the next past 200, and so on. A jump of several hundred advances the
            // count by only one per message.
            if (sportDistance > speechCount * 100) {
                speechCount++;
                //每运动100米声音提示
                if (!SpeechUtil.isSpeaking()) {
                    speechUtil.speaking("当前运动" + sportDistance + "米");
                }
            }


            tv_speed_value.setText(String.valueOf(speed));


            // With no target speed in the recipe, the ring's maximum equals the current speed, so
            // the ring shows full whenever speed is positive.
            if (recipe.getSpeed() == 0) {
                sporting_right.setProgress((int) speed);
                sporting_right.setMax((int) (speed));
            } else {
                sporting_right.setProgress((int) speed);
                sporting_right.setMax((int) (recipe.getSpeed()));
            }
            sporting_right.complete();


            // A heart rate of 0 or less after the countdown (countTime is -1) is treated as lost
            // signal. Both target flags are cleared so the coming seconds count as low, and the
            // warning is spoken once after the first 10 seconds. dropFlag makes the recovery
            // message fire once when readings return.
            if (Integer.parseInt(tv_hr_value.getText().toString()) <= 0 && countTime == -1) {
                hrCountaim = false;
                isMoreAim = false;
                if (!SpeechUtil.isSpeaking() && !dropFlag && second > 10) {
                    sport_sound.setText(R.string.text_sport_15);
                    speechUtil.speaking(getString(R.string.text_sport_15));
                    dropFlag = true;
                }
            } else if (dropFlag) {
                sport_sound.setText("设备连接正常");
                if (!SpeechUtil.isSpeaking()) {
                    speechUtil.speaking("设备连接正常");
                }
                dropFlag = false;
            }

            switch (msg.what) {
                // UPDATE_TIMER is sent once per unpaused second by run(), so every counter in this
                // case advances once per second.
                case ID.UPDATE_TIMER:
                    sporting_3.setText(format(second));
                    // Exactly one of aimSecond, highSecond and lowSecond grows per tick, chosen by
                    // the flags the heart-rate callback last set.
                    if (hrCountaim) {
                        aimSecond++;
                    } else if (isMoreAim) {
                        highSecond++;
                    } else {
                        lowSecond++;
                    }
                    sporting_1.setText(format(aimSecond));
                    Log.i(TAG, "handleMsg:  aimsecond = " + aimSecond + "  recipe.getDuration() = " + recipe.getDuration());

                    // Because this tests equality, the success prompt fires on the single tick
                    // where in-target time reaches 70% of the prescribed minutes, truncated. For
                    // example, 30 minutes gives 1260 seconds. The prompt interrupts any speech in
                    // progress.
                    if (aimSecond == (int) (recipe.getDuration() * 60 * 0.7)) {
                        String soundText = "您已达目标心率要求时长,已运动" + (second / 60) + "分钟,本次运动达标成功";
                        sport_sound.setText(soundText);
                        if (SpeechUtil.isSpeaking()) {
                            SpeechUtil.stopSpeaking();
                        }
                        speechUtil.speaking(soundText);
                    }

                    // moreContinueSecond counts consecutive above-range seconds and drops to 0 on
                    // any other tick. moreSecond keeps the running total that goes to the session
                    // record.
                    if (isMoreAim) {
                        moreSecond++;
                        moreContinueSecond++;
                    } else {
                        moreContinueSecond = 0;
                    }

                    // A summary is spoken every 600 seconds (at 10, 20, ... minutes). The
                    // in-target minutes are included only after the heart rate has once exceeded
                    // the lower limit.
                    if (second > 0 && second % 600 == 0) {
                        if (isHeart) {
                            sport_sound.setText(String.format(getString(R.string.text_sport_4), sportDistance, (second / 60)));
                            if (SpeechUtil.isSpeaking()) {
                                SpeechUtil.stopSpeaking();
                            }
                            speechUtil.speaking(sport_sound.getText().toString().trim());
                        } else {
                            sport_sound.setText(String.format(getString(R.string.text_sport_3), sportDistance, (second / 60), (aimSecond / 60)));
                            if (SpeechUtil.isSpeaking()) {
                                SpeechUtil.stopSpeaking();
                            }
                            speechUtil.speaking(sport_sound.getText().toString().trim());
                        }
                    }

                    //计算一分钟运动距离，如果为0，一分钟内没运动，提示停止运动
                    if (sportDistance == preDistance) {
                        // oneMinute counts consecutive ticks with unchanged distance. At 60 it
                        // pauses the session as if the pause button were pressed. Any change in
                        // distance resets it and stores the new reference distance.
                        oneMinute++;
                        if (oneMinute == 60) {
                            oneMinute = 0;
                            sport_sound.setText(R.string.text_sport_12);
                            if (!SpeechUtil.isSpeaking()) {
                                speechUtil.speaking(sport_sound.getText().toString().trim());
                            }
                            pause();
                        }
                    } else {
                        oneMinute = 0;
                        preDistance = sportDistance;
                    }

                    break;
                // ECG marking is refused with both a toast and speech.
                case ID.MSG_MARK_EDIT:
                    ToastUtil.getInstance().showToast("不支持标记心电");
                    if (!SpeechUtil.isSpeaking()) {
                        speechUtil.speaking("不支持标记心电");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            HiLog.e(TAG, "处理消息异常：" + e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sporting_end:

                // The end checks run in order, and the first one that fails picks the dialog text:
                // under 60 seconds, under 5 metres, shorter than the prescribed minutes, then
                // in-target time below 70% of them. For example, with a 30-minute recipe, 1500
                // seconds elapsed shows the duration message. Only when every check passes does
                // the session end and upload directly.
                if (second < 60) {
                    dialog_sport_content.setText(getString(R.string.text_sport_time23));
                    stopDialog.show();
                } else if (sportDistance < 5) {
                    dialog_sport_content.setText(getString(R.string.text_sport_time24));
                    stopDialog.show();
                } else if (second < recipe.getDuration() * 60) {
                    dialog_sport_content.setText(String.format(getString(R.string.text_sport_time30), recipe.getDuration()));
                    stopDialog.show();
                } else if (aimSecond < recipe.getDuration() * 0.7 * 60) {
                    dialog_sport_content.setText(String.format(getString(R.string.text_sport_time20), (int) (recipe.getDuration() * 0.7)));
                    stopDialog.show();
                } else {
                    //确定停止运动
                    stopAndUploadData(false);
                }

                break;
            case R.id.sporting_pause:
                // Toggles pause. Pausing goes through pause(). Resuming re-enables measurement on
                // the activity, restarts Bluetooth messages and restores the pause button's label
                // and image.
                pause = !pause;
                if (pause) {
                    pause();
                } else {
                    activity.measureFlag = true;
                    BlueManager.instance().restartBlueMsg();
                    sporting_pause.setText(R.string.text_sportend_btn_2);
                    sporting_pause.setBackground(resources.getDrawable(R.mipmap.sport_pause_img));
                    sport_sound.setText(R.string.text_sport);
                    if (!SpeechUtil.isSpeaking()) {
                        speechUtil.speaking(sport_sound.getText().toString().trim());
                    }
                }
                break;
            case R.id.right_layout:
                startActivity(new Intent(mContext, EcgHelpActivity.class));
                break;
            // This control is made visible only when no device was connected at start, so
            // finishing here leaves with no recorded data.
            case R.id.left_layout:
                activity.finish();

                break;
            default:
                break;
        }
    }

    /**
     * @param time 秒
     * @return 时间字符串
     */
    private String format(int time) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05" and 125 gives "02:05". Zero
        // or negative input gives "00:00".
        String m = "";
        if (time <= 0) {
            m = "00:00";
        } else {
            int minutes = time / 60;
            if (minutes < 10) {
                m += "0" + minutes;
            } else {
                m += minutes;
            }
            int seconds = time % 60;
            if (seconds < 10) {
                m += ":0" + seconds;
            } else {
                m += ":" + seconds;
            }
        }
        return m;
    }

    /**
     * Sets the pause flag read by run(), so counting stops from the next loop pass, and stops
     * Bluetooth messages and measurement on the activity. Resuming happens only through the pause
     * button.
     */
    private void pause() {
        pause = true;
        BlueManager.instance().pauseBlueMsg();
        activity.measureFlag = false;
        sporting_pause.setText(R.string.text_sportend_btn_3);
        sporting_pause.setBackground(resources.getDrawable(R.mipmap.sport_pause_img2));
    }

    @Override
    public void run() {
        // Loops on the worker thread started in initialized() until stop is set. It sleeps one
        // second per pass even while paused, so the session clock advances only on unpaused
        // passes.
        while (!stop) {
            if (!pause) {//未暂停
                //暂停时不加秒
                second++;
                //发消息更新界面
                Global.sendMsg(ID.UPDATE_TIMER);
                //计算瞬时速度
                calculateInstantSpeed();
                // Unlike second, tem_sec is never reset by the countdown, so upload batches and
                // speed windows keep their own cadence.
                tem_sec++;


                //每一秒记录一次心率和运动时间
                if (!pause) {
                    // Heart rate is sampled from the text view, so each entry is whatever the
                    // callback last displayed, which is "0" before the first reading.
                    realHeartRate.add(tv_hr_value.getText().toString());
                    if (hrCountaim) {
                        rateStatus.add("0");
                        rateStatusTotal.add("0");
                    } else if (isMoreAim) {
                        rateStatus.add("1");
                        rateStatusTotal.add("1");
                    } else {
                        rateStatus.add("2");
                        rateStatusTotal.add("2");
                    }
                    pauseFlag.add("F");
                } else {
                    realHeartRate.add("-1");
                    rateStatus.add("-1");
                    pauseFlag.add("T");
                }

                sportDuration.add(second + "");
                passDuration.add(aimSecond + "");
                endFlag = "F";

                // startTime is stamped on ticks 1, 31, 61, ... and upload() runs on ticks 30, 60,
                // 90, ..., so each batch covers 30 entries. For example, tick 31 opens a batch
                // that tick 60 sends.
                if (tem_sec % 30 == 1) {
                    startTime = Utils.getCurrentTime2();
                } else if (tem_sec != 0 && tem_sec % 30 == 0) {
                    endTime = Utils.getCurrentTime2();
                    stepRate = speed + "";
                    upload();
                }
            }
            try {
                // An interrupt only prints the trace. The loop keeps running until stop is set.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //结束运动并上传运动数据
    private void stopAndUploadData(boolean isFromDevice) {
        // Setting stop and pause ends the worker loop and blocks further counting before the
        // totals are read.
        stop = true;
        pause = true;

        // Every caller reaches this with at least 60 seconds elapsed, so the divisor, computed in
        // integer arithmetic before conversion, is positive. For example, 2.000 km over 1800
        // seconds gives 2000 / 500 = 4.00.
        Double sportSpeed = Double.parseDouble(sporting_4.getText().toString()) * 1000;
        BigDecimal diffVal = new BigDecimal(
                sportSpeed / (Double.valueOf((second * 1000) / 60 / 60)))
                .setScale(2, BigDecimal.ROUND_HALF_UP);// 运动速度

        activity.sportEnty.setHeartRate(averageHr + "");
        activity.sportEnty.setSpeed(diffVal + "");
        activity.sportEnty.setReach(aimSecond + "");
        activity.sportEnty.setDurationTime(second + "");//时长
        activity.sportEnty.setDistance(sportDistance + "");//距离
        activity.sportEnty.setEprescriptionId(recipe.getId());//处方
        activity.sportEnty.setHighHeartRateTime(highSecond + "");//超过目标心率时长（秒）
        activity.sportEnty.setLowHeartRateTime(lowSecond + "");//低于目标心率时长（秒）

        float sportMinute = second / (float) 60;
        float MMinute = sportDistance / sportMinute;

        // Calories use the cached weight (defaulting to 0 when absent) times kilometres times one
        // of two factors chosen by speed. For example, weight 60 and 3000 metres give 60 * 3 *
        // 1.036 = 186.48 on the faster branch. With no distance, calories stay 0.
        double kcal = 0d;
        if (sportDistance > 0) {
            if (speed * 16.67 > 90.0) {
                kcal = Utils.formatDistance((double) (Integer.parseInt(CacheManager.getString("WEIGHT", "0")) * (sportDistance / 1000)) * 1.036).doubleValue();
            } else {
                kcal = Utils.formatDistance((double) (Integer.parseInt(CacheManager.getString("WEIGHT", "0")) * (sportDistance / 1000)) * 0.8214).doubleValue();

            }
        }

        // MMinute is metres per minute. For example, 1500 metres over 600 seconds gives 10 minutes
        // and 150, which takes the upper branch: 1 + 150 * 0.2 / 3.5 ≈ 9.57 before
        // Utils.formatDistance. Zero elapsed time or no distance leaves METs at 0.
        float METs = 0f;
        if (sportMinute != 0) {
            if (MMinute > 90) {
                METs = Utils.formatDistance((1 + ((MMinute) * 0.2 / 3.5))).floatValue();
            } else if (!(MMinute <= 0)) {
                METs = Utils.formatDistance((1 + (MMinute * 0.1 / 3.5))).floatValue();
            }
        }
        activity.sportEnty.setMets(METs + "");//METs
        activity.sportEnty.setGoalHeartRatio(recipe.getGoalHeartRate() + "");
        activity.sportEnty.setHeartRateHigh(recipe.getHeartrateHight());
        activity.sportEnty.setHeartRateLow(recipe.getHeartrateLow());
        activity.sportEnty.setGoalSpeed(recipe.getSpeed() + "");
        activity.sportEnty.setAimMets(recipe.getExerciseload() + "");
        activity.sportEnty.setMoreAim(moreSecond);
        activity.sportEnty.setSportKcal(kcal);
        activity.sportEnty.setRateStatus(Utils.listToString(rateStatusTotal));


        BeanDeliverBO.getInstance().setMaxHr(maxHr);

        // An end confirmed from the device dialog records the end time 60 seconds later than the
        // current time.
        if (isFromDevice) {
            BeanDeliverBO.getInstance().setSportEndTime(System.currentTimeMillis() / 1000 + 60);
        } else {
            BeanDeliverBO.getInstance().setSportEndTime(System.currentTimeMillis() / 1000);
        }

        if (stopDialog != null) {
            stopDialog.dismiss();
        }

        if (dialogDivice != null) {
            dialogDivice.dismiss();
        }

        // The final upload carries endFlag "T" and whatever entries accumulated since the last
        // 30-tick batch. The activity then moves on using this fragment's tag.
        endTime = Utils.getCurrentTime2();
        stepRate = speed + "";
        endFlag = "T";
        upload();

        activity.sportEndForFirst(tag);
    }

    /**
     * Copies the current batch lists into the shared SportRecoveryBO as strings, sends it, then
     * clears the lists so the next batch starts empty. The response is ignored. It runs on the
     * worker thread for periodic batches and on the UI thread for the final one.
     */
    private void upload() {

        sportRecoveryBO.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        sportRecoveryBO.setSportId(activity.sportEnty.getId());
        sportRecoveryBO.setStartTime(startTime);
        sportRecoveryBO.setEndTime(endTime);
        sportRecoveryBO.setRealHeartRate(Utils.listToString(realHeartRate));
        sportRecoveryBO.setStepRate(stepRate);
        sportRecoveryBO.setDuration(Utils.listToString(sportDuration));
        sportRecoveryBO.setPassDuration(Utils.listToString(passDuration));
        sportRecoveryBO.setRateStatus(Utils.listToString(rateStatus));
        sportRecoveryBO.setEndFlag(endFlag);
        sportRecoveryBO.setPauseFlag(Utils.listToString(pauseFlag));

        HttpUtils.getInstance().sportRecovery(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {

            }
        }, sportRecoveryBO);

        realHeartRate.clear();
        sportDuration.clear();
        passDuration.clear();
        rateStatus.clear();
        pauseFlag.clear();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker loop on its next pass, cancels a pending countdown and unregisters the
        // handler that initialized() registered with addSelf.
        stop = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mHandler.removeSelf(mHandler);
    }


    private void showCountDownPage() {
        // Shows the overlay starting at countTime (6) and decrements it on each tick.
        getView(R.id.layout_down).setVisibility(View.VISIBLE);
        final TextView time = getView(R.id.layout_down).findViewById(R.id.pop_time_tv);
        time.setText(String.valueOf(countTime));
        countDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long l) {
                countTime--;
                time.setText(String.valueOf(countTime));
            }

            @Override
            public void onFinish() {
                getView(R.id.layout_down).setVisibility(View.GONE);
                // countTime -1 marks the countdown as over, which enables the signal-loss check in
                // handleMsg. second and oneMinute are reset so time the worker counted during the
                // countdown is discarded. The session begin time is stamped here.
                countTime = -1;
                second = 0;
                oneMinute = 0;
                if (!SpeechUtil.isSpeaking() && countTime == -1) {
                    speechUtil.speaking(getString(R.string.text_sport));
                }
                activity.sportEnty.setBeginTime(Utils.getCurrentTime2());//开始时间
            }
        }.start();
    }

    private int second = 0;
    private int tem_sec = 0;
    /**
     * Both are copied from each heart-rate callback and read only when the session ends.
     */
    private int maxHr, averageHr;
    private int moreSecond = 0;//超出目标心率处方时长
    private int aimSecond = 0;//正常心率时长
    private int highSecond = 0;//高过目标心率时长
    private int lowSecond = 0;//低过目标心率时长
    private int oneMinute = 0;//一分钟内不动计时
    /**
     * Speed in km per hour from calculateInstantSpeed. It is written on the worker thread and
     * shown by handleMsg.
     */
    private float speed = 0;
    private double stepSize;//步长
    private float sportDistance = 0;//运动总距离 米
    /**
     * The reference distance for the no-movement check in handleMsg.
     */
    private float preDistance = 0;
    private Recipe recipe;

    private int moreContinueSecond = 0;//高心率持续时长

    /**
     * hrCountaim is true when the last reading lies within the recipe range, and isMoreAim when it
     * lies above it. Both false means below range or lost signal.
     */
    private boolean hrCountaim = false;
    private boolean isMoreAim = false;

    private TextView dialog_sport_content;
    private TextView dialog_tip_content;
    private CustomDialog stopDialog;
    private CustomDialog dialogDivice;
    private CustomDialog tipDialog;

    private LinearLayout sportData;
    private LinearLayout sportNoData;
    private Button sporting_pause;
    RoundProgressBar sporting_left;
    RoundProgressBar sporting_right;

    /**
     * Every dispatched message goes to handleMsg. The handler is registered with addSelf in
     * initialized() and removed in onDestroy().
     */
    private BaseHandler mHandler = new BaseHandler(activity) {
        @Override
        public void dispatchMessage(Message msg) {
            handleMsg(msg);
        }
    };

    /**
     * Leaves without uploading: stops Bluetooth messages, lets the activity go back, ends
     * measurement and the worker loop, and finishes the activity.
     */
    private void stopAndExit() {
        BlueManager.instance().stopBlueMsg(true);
        activity.canBack = true;
        activity.measureFlag = false;
        stop = true;
        activity.finish();
    }
    /**
     * Hold the step count and tem_sec at the end of the last speed window.
     */
    private int prevStepCount;//上一次的步伐
    private int prevTime;//上一次的时间
    private int countTime = 6;//进入运动计时
    private CountDownTimer countDownTimer;
    /**
     * True when the next speed window is 6 ticks long, false when it is 7.
     */
    private boolean isChanged = true;
    private boolean dropFlag = false;//掉线语音提醒一次
    private int speechCount = 1;

    // 交替按6秒和7秒的间隔计算时速（公里/小时）
    private void calculateInstantSpeed() {

        // Windows alternate between 6 and 7 ticks, measured on tem_sec. The 6-tick branch divides
        // kilometres by 1/600 hour. For example, a step delta of 10 with stepSize 0.7 gives 7
        // metres, 0.007 km and 4.2 km/h. Between window ends, speed keeps its last value.
        if (isChanged && tem_sec - prevTime == 6) {
            float distance = Utils.formatDistance((activity.stepCount - prevStepCount) * stepSize).floatValue();
            prevStepCount = activity.stepCount;
            speed = Utils.formatDistance((double) distance / 1000.0 / (1.0 / 60 / 10)).floatValue();
            isChanged = false;
            prevTime = tem_sec;
        } else if (!isChanged && tem_sec - prevTime == 7) {
            float distance = Utils.formatDistance((activity.stepCount - prevStepCount) * stepSize).floatValue();
            prevStepCount = activity.stepCount;
            speed = Utils.formatDistance((double) distance / 1000.0 / 0.0019444444444444444).floatValue();
            isChanged = true;
            prevTime = tem_sec;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sporting;
    }

    @Override
    protected void setupViews() {
        // Starts the countdown, resets the step detector's counter, loads the recipe and builds
        // the labels, rings, lists and dialogs. run(), upload() and the callbacks need the lists
        // and dialogs created here before they fire.
        activity = (SportingActivity) getActivity();
        resources = getResources();
        tag = getTag();

        showCountDownPage();

        StepDetector.CURRENT_SETP = 0;

        speechUtil = new SpeechUtil();
        recipe = BeanDeliverBO.getInstance().getRecipe();//医嘱信息
        sport_sound = getView(R.id.sport_sound);
        sport_sound.setText(R.string.text_sport);
        //当前心率
        tv_hr_value = getView(R.id.tv_hr_value);
        //疑似病例数
        tv_diseases_num = getView(R.id.tv_diseases_num);
        tv_hr_value.setText("0");
        tv_diseases_num.setText("0");

        TextView top_title_layout = getView(R.id.top_title_layout);
        top_title_layout.setText(R.string.title_sport_now);

        TextView rightText = getView(R.id.right_text);
        rightText.setText(R.string.text_help);

        tv_speed_value = getView(R.id.tv_speed_value);
        tv_speed_value.setText("0");
        sporting_3 = getView(R.id.sporting_3);
        sporting_3.setText(format(second));
        sporting_1 = getView(R.id.sporting_1);
        sporting_1.setText("00:00");
        sporting_4 = getView(R.id.sporting_4);
        sporting_4.setText("0");

        //目标心率范围
        TextView tv_hr_aim = getView(R.id.tv_hr_aim);
        tv_hr_aim.setText(resources.getString(R.string.text_sporing_5) + recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());

        //目标速度
        TextView tv_speed_aim = getView(R.id.tv_speed_aim);
        // A target speed of 0 is shown as "--" instead of a number.
        if (recipe.getSpeed() == 0) {
            tv_speed_aim.setText(resources.getString(R.string.text_sporing_5) + " --");

        } else {
            tv_speed_aim.setText(resources.getString(R.string.text_sporing_5) + recipe.getSpeed());

        }

        sportData = getView(R.id.sportdata);
        sportNoData = getView(R.id.sportnodata);
        sporting_pause = getView(R.id.sporting_pause);
//        set the style
        sporting_left = getView(R.id.sporting_left);
        sporting_left.setRoundColor(0x66ffffff);// 外层颜色
        sporting_left.setRoundProgressColor(0xffffffff);
        sporting_left.setProgress(0);
        // The left ring's maximum is the recipe's goal minimum. Each heart-rate reading sets it
        // again along with the progress.
        sporting_left.setMax(recipe.getGoalHeartRateMin());
        sporting_left.complete();
        sporting_right = getView(R.id.sporting_right);
        sporting_right.setRoundColor(0x66ffffff);// 外层颜色
        sporting_right.setRoundProgressColor(0xffffffff);
        sporting_right.setProgress(0);
        sporting_right.setMax((int) recipe.getSpeed());
        sporting_right.complete();

        realHeartRate = new ArrayList<>();
        sportDuration = new ArrayList<>();
        passDuration = new ArrayList<>();
        rateStatus = new ArrayList<>();
        pauseFlag = new ArrayList<>();
        rateStatusTotal = new ArrayList<>();
        sportRecoveryBO = new SportRecoveryBO();

        // The back control starts hidden. initialized() shows it only when no device is connected.
        getView(R.id.left_layout).setVisibility(View.GONE);
        getView(R.id.sporting_end).setOnClickListener(this);
        getView(R.id.sporting_pause).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);


        stopDialog = new CustomDialog(activity, 0, 0, R.layout.dialog_sport_time);
        dialog_sport_content = stopDialog.findViewById(R.id.dialog_sport_content);
        stopDialog.findViewById(R.id.dialog_sport_goon).setOnClickListener(v -> {
            stopDialog.dismiss();
        });
        stopDialog.findViewById(R.id.dialog_sport_over).setOnClickListener(v -> {
            stopDialog.dismiss();
            // Confirming the stop exits without upload when under 5 metres or under 60 seconds,
            // and otherwise uploads. These match the first two end checks in onClick.
            if (sportDistance < 5 || second < 60) {
                //确定停止运动
                //不到一分钟直接退出
                stopAndExit();
            } else {
                //确定停止运动
                stopAndUploadData(false);
            }
        });

        tipDialog = new CustomDialog(activity, 0, 0, R.layout.dialog_tip);
        dialog_tip_content = tipDialog.findViewById(R.id.dialog_tip_content);
        // This dialog follows a noise flag within the first minute or below 1 metre, and its
        // button always exits without upload.
        tipDialog.findViewById(R.id.dialog_tip_ok).setOnClickListener(v -> {
            tipDialog.dismiss();
            stopAndExit();
        });

        dialogDivice = new CustomDialog(activity, 0, 0, R.layout.dialog_sport_device);
        // "Yes" uploads with the end time shifted forward. "No" exits without upload.
        dialogDivice.findViewById(R.id.dialog_sport_yes).setOnClickListener(v -> {
            stopAndUploadData(true);
            dialogDivice.dismiss();
        });
        dialogDivice.findViewById(R.id.dialog_sport_no).setOnClickListener(v -> {
            dialogDivice.dismiss();
            stopAndExit();
        });
    }

    @Override
    protected void initialized() {
        // Registers the handler so that handleMsg receives messages.
        mHandler.addSelf(mHandler);

        // Step length comes from the cached height and weight, each defaulting to "0". With
        // neither cached, it is 0.000201 and distance stays near zero.
        BigDecimal heightnew = new BigDecimal(Float.parseFloat(CacheManager.getString("HEIGHT",
                "0")) * 0.004121);
        BigDecimal weightnew = new BigDecimal(Float.parseFloat(CacheManager.getString("WEIGHT",
                "0")) * 0.000966);
        stepSize = heightnew.add(weightnew).doubleValue() + 0.000201;// 步长

        sportDistance = 0;

        // The worker loop and measurement start only if the device is already connected. Otherwise
        // the no-data panel and back control are shown and no counting ever happens.
        if (BlueManager.instance().isDeviceConnected()) {
            sportData.setVisibility(View.VISIBLE);
            sportNoData.setVisibility(View.GONE);
            getView(R.id.right_layout).setVisibility(View.GONE);
            new Thread(this).start();
            activity.toStartMeasure();//开始测量
        } else {
            getView(R.id.left_layout).setVisibility(View.VISIBLE);
            sportData.setVisibility(View.GONE);
            sportNoData.setVisibility(View.VISIBLE);
            activity.canBack = true;
        }

        activity.setBLUvalueCallback(new SportingActivity.BLUvalueCallback() {
            @Override
            public void getValue(int hr, int maxhr, int avehr) {
                // Runs for each reading. It updates the label that run() samples and handleMsg
                // checks, sets the target flags and updates the left ring.
                tv_hr_value.setText(String.valueOf(hr));
                //五分钟之后报警
                if (second > 240) {
                    //每分钟心率总值
                    count_minute++;
                    sum_minute += hr;
                    // The first mean, at second 308, covers the readings since second 241. Later
                    // means are taken at each whole minute after 300 (360, 420, ...), each over
                    // the readings since the previous mean.
                    if (second == 60 * 5 + 8 || (second > 60 * 5 && second % 60 == 0)) {
                        //每分钟的平均值
                        mean_minute = sum_minute / count_minute;
                        count_minute = 0;
                        sum_minute = 0;
                        // Compared with hrState, each of the three prompts plays once per change
                        // of state rather than every minute.
                        if (mean_minute < recipe.getHeartrateLow()) {
                            if (hrState != 0) {
                                hrState = 0;
                                sport_sound.setText("当前心率低于目标心率，请适当提高运动速度");
                                if (!SpeechUtil.isSpeaking()) {
                                    speechUtil.speaking("当前心率低于目标心率，请适当提高运动速度");
                                }
                            }
                        } else if (mean_minute > recipe.getHeartrateHight()) {
                            if (hrState != 2) {
                                hrState = 2;
                                sport_sound.setText("当前心率高于目标心率，请适当降低运动速度");
                                if (!SpeechUtil.isSpeaking()) {
                                    speechUtil.speaking("当前心率高于目标心率，请适当降低运动速度");
                                }
                            }
                        } else {
                            if (hrState != 1) {
                                hrState = 1;
                                sport_sound.setText(R.string.text_sport_2);
                                if (!SpeechUtil.isSpeaking()) {
                                    speechUtil.speaking(getString(R.string.text_sport_2));
                                }
                            }
                        }
                    }

                }

                // Both limits are inclusive: a reading equal to the low or high limit counts as in
                // target.
                if (hr < recipe.getHeartrateLow() || hr > recipe.getHeartrateHight()) {
                    hrCountaim = false;

                } else {
                    hrCountaim = true;
                }
                if (hr <= recipe.getHeartrateHight()) {
                    isMoreAim = false;
                } else {
                    isMoreAim = true;
                }

                if (hr > recipe.getHeartrateLow() && isHeart) {
                    isHeart = false;
                }

                sporting_left.setProgress(hr);
                sporting_left.setMax(recipe.getGoalHeartRateMin());
                sporting_left.complete();
                maxHr = maxhr;
                averageHr = avehr;
            }

            @Override
            public void getDiseaseNum(int diseases) {
                tv_diseases_num.setText(String.valueOf(diseases));
            }

            // A noise flag pauses at once. Under 60 seconds or under 1 metre, only exit is
            // offered. Otherwise a dialog asks whether to finish with upload, and only in that
            // case are the activity's back and measurement flags changed.
            @Override
            public void getNoiseFlag() {
                //暂停
                pause();
                if (second < 60) {
                    dialog_tip_content.setText(getString(R.string.text_sport_time21));
                    tipDialog.show();
                } else if (sportDistance < 1) {
                    dialog_tip_content.setText(getString(R.string.text_sport_time22));
                    tipDialog.show();
                } else {
                    dialogDivice.show();
                    activity.canGoFouth = false;
                    activity.canBack = true;
                    activity.measureFlag = false;
                }
            }
        });
    }
}
