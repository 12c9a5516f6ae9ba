/*
 * Runs the one-minute heart-rate recovery check that follows a workout, then writes the session's
 * verdict. setupViews works out how many of the 60 seconds after the stored sport end time are
 * left. It then starts a worker thread that posts one message per second and counts down. The
 * handler shows the count and, once it reaches zero, writes the recovery text and doctor
 * suggestion into the activity's SportBO and stops measuring. The heart-rate callback registered
 * in initialized keeps oneMinuteHr current, so the verdict uses the last reading received before
 * the countdown ends.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;

/**
 * 1分钟检测结果界面
 */
public class SportForthFragment extends BaseFragment {

    Typeface typeFace;
    /**
     * Seconds left in the countdown; the worker thread decrements it and the handler reads it on
     * the main thread.
     */
    private long second;
    private TextView oneminute_result;
    /**
     * Zero until the first accepted reading, and zero always falls to the not-recovered branch.
     */
    private int oneMinuteHr;

    private Integer tag;
    private SportingActivity activity;
    private TextView oneminute_time_tv;
    private TextView oneminute_xinlv_tv;
    SportBO sportEnty;

    /**
     * Loop condition for the countdown thread; the handler clears it when the count runs out.
     */
    private boolean isDrawing = true;
    private Recipe recipe;
    private Resources resources;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // Positive values always show two digits, e.g. 7 shows "07" and 42 shows "42".
                if (second > 0) {
                    if (second < 10) {
                        oneminute_time_tv.setText("0" + second);
                    } else {
                        oneminute_time_tv.setText(String.valueOf(second));
                    }
                } else {
                    oneminute_time_tv.setText("00");
                    isDrawing = false;
                    oneminute_result.setText(R.string.label_completmeasure);
                    oneminute_result.setTextColor(resources.getColor(R.color.bg_action_bar));
                    String oneminut = resources.getString(R.string.text_result_5);
                    sportEnty = activity.sportEnty;
                    // Recovery counts as normal only when a reading exists and the stored maximum
                    // exceeds it by more than 12. With a maximum of 150, a reading of 135 passes
                    // (difference 15) and a reading of 140 fails (difference 10).
                    if (oneMinuteHr > 0 && (BeanDeliverBO.getInstance().getMaxHr() - oneMinuteHr) > 12) { //1分钟恢复正常
                        oneminut += (oneMinuteHr + resources.getString(R.string.text_result_6));
                        activity.sportEnty.setOneminute(oneminut);
                    } else { // 1分钟未恢复正常
                        oneminut += (oneMinuteHr + resources.getString(R.string.text_result_7));
                        activity.sportEnty.setOneminute(oneminut);
                    }
                    // The cast applies before the multiply, so minutes are floored first: duration
                    // 25 gives (int) 17.5 = 17, then 17 * 60 = 1020.
                    int reach = (int) (recipe.getDuration() * 0.7) * 60;  //完成率所用值：需要的时间分钟数*0.7*60
                    try {
                        // Only IllegalStateException is caught, so the reach and duration strings
                        // must parse as integers; otherwise NumberFormatException leaves the
                        // handler.
                        if (Integer.parseInt(sportEnty.getReach()) >= reach) {  //完成率达标
                            if (Integer.parseInt(sportEnty.getDurationTime()) >= recipe.getDuration() * 60) { //时长达标
                                // A tag other than 0 or 1 leaves the suggestion unset even when
                                // both targets are met.
                                if (tag == 0) {
                                    activity.sportEnty.setDoctorSuggestion(resources.getString(R.string.text_result_0));
                                } else if (tag == 1) {
                                    activity.sportEnty.setDoctorSuggestion(resources.getString(R.string.text_result_8));
                                }
                            } else {
                                activity.sportEnty.setDoctorSuggestion(resources.getString(R.string.text_result_1));
                            }

                        } else if ((Integer.parseInt(sportEnty.getReach()) < reach)) { //完成率不达标
                            activity.sportEnty.setDoctorSuggestion(resources.getString(R.string.text_result_3));
                        }
                        // Called only after the recovery text and suggestion are stored on
                        // activity.sportEnty.
                        activity.afterStopMeasureData();
                        BlueManager.instance().stopBlueMsg(true);
                        activity.measureFlag = false;
                    } catch (IllegalStateException e) {
                    }


                }
            } catch (IllegalStateException e) {
            }
        }

    };


    /**
     * 数据初始化
     */
    @Override
    protected void setupViews() {
        activity = (SportingActivity) getActivity();
        resources = getResources();
        // The fragment tag must be a numeric string; its value picks the suggestion text in the
        // handler.
        tag = Integer.valueOf(getTag());
        //设置字体
        typeFace = Typeface.createFromAsset(activity.getAssets(),
                "DINPro-Regular.otf");

        // Recipe stored in the shared BeanDeliverBO by SportFragment; its duration sets both
        // completion thresholds.
        recipe = BeanDeliverBO.getInstance().getRecipe();

        ((TextView) getView(R.id.centen_tv)).setText(R.string.title_oneminute);

        oneminute_time_tv = (TextView) getView(R.id.oneminute_time_tv);
        oneminute_time_tv.setTypeface(typeFace);

        oneminute_result = (TextView) getView(R.id.oneminute_result);

        TextView oneminute_first = (TextView) getView(R.id.oneminute_first);
        oneminute_xinlv_tv = (TextView) getView(R.id.oneminute_xinlv_tv);
        oneminute_xinlv_tv.setTypeface(typeFace);

        activity.canBack = false;
        String oneMin = resources.getString(R.string.text_oneminute);
        SpannableStringBuilder style = new SpannableStringBuilder(oneMin);
        // Offsets assume the text_oneminute string has at least 32 characters, because setSpan
        // throws on shorter text. Characters 29–31 are coloured blue and character 29 alone is set
        // to 58 pixels.
        style.setSpan(new ForegroundColorSpan(0xFF009DFF), 29, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(58), 29, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oneminute_first.setText(style);
        getView(R.id.left_layout).setVisibility(View.GONE);
        long nows = System.currentTimeMillis() / 1000;
        // The end time is read as epoch seconds. A workout that ended 5 s ago gives 55, and one
        // that ended more than 60 s ago gives zero or less, so the first message finishes the
        // check at once.
        second = 60 - (nows - BeanDeliverBO.getInstance().getSportEndTime());
        new Thread(() -> {
            while (isDrawing) {
                try {
                    // Each pass posts a tick, decrements and sleeps one second; a cleared
                    // isDrawing is seen only after the sleep.
                    handler.sendEmptyMessage(0x0000);
                    second--;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initialized() {
        activity.setBLUvalueCallback(new SportingActivity.BLUvalueCallback() {
            @Override
            public void getValue(int HR, int errorTimes, int situation) {
                // Readings of 300 or above are ignored, so both the display and oneMinuteHr keep
                // their previous values.
                if (HR < 300) {
                    oneminute_xinlv_tv.setText(String.valueOf(HR));
                    oneMinuteHr = HR;
                }
            }

            @Override
            public void getNoiseFlag() {

            }

            @Override
            public void getDiseaseNum(int bool) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oneminute;
    }

}
