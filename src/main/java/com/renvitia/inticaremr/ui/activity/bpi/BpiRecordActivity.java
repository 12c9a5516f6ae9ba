/*
 * Records a single blood-pressure entry and submits it to the server through
 * HttpUtils.addBloodpressure. setupViews binds the views, prefills the date and time with the
 * current moment and builds the two ruler sliders that write the hypertension and hypotension
 * numbers into their text views. initialized then wires the date, time and medication-state
 * pickers. Those pickers also write into text views, and the submit handler reads all five of them
 * back as the record's source of truth. Nothing reaches the server unless every field is filled
 * and the hypertension value exceeds the hypotension value.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.MyHorizontalScrollView;
import com.renvitia.inticaremr.ui.view.RuleView;
import com.renvitia.inticaremr.ui.view.WheelView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BpiRecordActivity extends BaseActivity {

    LinearLayout left_layout;
    LinearLayout right_layout;
    RelativeLayout rl_gisrecord_time;
    RelativeLayout rl_gisrecord_date;
    RelativeLayout rl_gisrecord_medicine_state;
    TextView tv_gisrecord_time;
    TextView tv_gisrecord_date;
    TextView tv_gisrecord_medicine_state;
    TextView tv_gisrecord_hypertension_value;
    TextView tv_gisrecord_hypotension_value;
    TextView right_tv;
    TextView tv_ecg_title;
    String date;
    String hour_time;
    String minute_time;
    BeanDeliverBO beanDeliver;
    BpiRecordBO bpiRecord;
    String timenew1;
    String timenew2;
    /**
     * Medication-state dialog and its radio controls; recreated on every call to getStationDialog.
     */
    private CustomDialog dialogStation;
    private RadioGroup radioGroupStation;
    private RadioButton buttontrue;
    private RadioButton buttonflase;
    public String TAG = BpiRecordActivity.class.getSimpleName();
    private RuleView ruleView;
    private RuleView ruleView2;
    private MyHorizontalScrollView horizontalScrollView;
    private MyHorizontalScrollView horizontalScrollView2;
    /**
     * Declared but never assigned or read in this class.
     */
    String[] weeks;
    String[] months;
    String[] days;
    /**
     * Not read or written by any method of this class; the drug status is taken from the label
     * text instead.
     */
    int medicine_state = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpi_record;
    }

    @Override
    protected void setupViews() {

        left_layout = (LinearLayout) getView(R.id.left_layout);
        right_layout = (LinearLayout) getView(R.id.right_layout);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five text views must be non-empty; an empty one shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(tv_gisrecord_time.getText().toString()) || TextUtils.isEmpty(tv_gisrecord_date.getText().toString()) || TextUtils.isEmpty(tv_gisrecord_hypotension_value.getText().toString())
                        || TextUtils.isEmpty(tv_gisrecord_hypertension_value.getText().toString()) || TextUtils.isEmpty(tv_gisrecord_medicine_state.getText().toString())) {
                    Utils.showToast(BpiRecordActivity.this, R.string.toast_inexist_gisrecord, Toast.LENGTH_SHORT);
                } else {
                    //判断收缩压比舒张压
                    int hypotension = Integer.valueOf(tv_gisrecord_hypotension_value.getText().toString());
                    int hypertension = Integer.valueOf(tv_gisrecord_hypertension_value.getText().toString());
                    // Equal values are rejected as well, so for example 90 over 90 fails and 120
                    // over 80 passes.
                    if (hypertension <= hypotension) {
                        Utils.showToast(BpiRecordActivity.this, "收缩压不能小于舒张压", Toast.LENGTH_SHORT);
                        dismissLoadingDialog();
                        return;
                    }
                    bpiRecord = new BpiRecordBO();
                    bpiRecord.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
                    bpiRecord.setDate(tv_gisrecord_date.getText().toString());
                    bpiRecord.setTime(tv_gisrecord_time.getText().toString());
                    // Drug status is "T" only when the label exactly matches the "taken" string
                    // resource; any other non-empty label, including the "not taken" text, sends
                    // "F".
                    if (getString(R.string.text_medicationeat).equals(tv_gisrecord_medicine_state.getText().toString())) {
                        bpiRecord.setDrugStatus("T");
                    } else {
                        bpiRecord.setDrugStatus("F");
                    }
                    bpiRecord.setHypotensionValue(hypotension);
                    bpiRecord.setHypertensionValue(hypertension);
                    showLoadingDialog();

                    // Only the success callback is overridden; on success the loading dialog is
                    // dismissed, a toast is shown and the screen closes.
                    HttpUtils.getInstance().addBloodpressure(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult data) {
                            dismissLoadingDialog();
                            Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                            BpiRecordActivity.this.finish();
                        }
                    }, bpiRecord);
                }
            }
        });

        this.rl_gisrecord_date = (RelativeLayout) getView(R.id.rl_gisrecord_date);
        this.rl_gisrecord_time = (RelativeLayout) getView(R.id.rl_gisrecord_time);
        this.rl_gisrecord_medicine_state = (RelativeLayout) getView(R.id.rl_gisrecord_medicine_state);

        // Both timestamps use the fixed pattern yyyy-MM-dd HH:mm:ss, so characters 0–10 are the
        // date and 11–16 are HH:mm.
        timenew1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        timenew2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        this.tv_gisrecord_date = (TextView) getView(R.id.tv_gisrecord_date);
        this.tv_gisrecord_time = (TextView) getView(R.id.tv_gisrecord_time);
        tv_gisrecord_time.setText(timenew2.substring(11, 16));
        tv_gisrecord_date.setText(timenew1.substring(0, 10));
        this.tv_gisrecord_medicine_state = (TextView) getView(R.id.tv_gisrecord_medicine_state);
        this.tv_gisrecord_hypertension_value = (TextView) getView(R.id.tv_gisrecord_hypertension_value);
        this.tv_gisrecord_hypotension_value = (TextView) getView(R.id.tv_gisrecord_hypotension_value);
        right_tv = (TextView) getView(R.id.tv_txt_other);
        tv_ecg_title = (TextView) getView(R.id.tv_ecg_title);
        right_tv.setText(R.string.text_tijiao);
        tv_ecg_title.setText(R.string.text_bloodjilu);
        // Must run after the two value text views are bound, because the slider listeners write
        // into them.
        initRule();
    }

    @Override
    protected void initialized() {
        beanDeliver = BeanDeliverBO.getInstance();
        // Re-applies the same date and time captured in setupViews.
        tv_gisrecord_time.setText(timenew2.substring(11, 16));
        tv_gisrecord_date.setText(timenew1.substring(0, 10));
        this.rl_gisrecord_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimeDialog();
            }
        });
        this.rl_gisrecord_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoseDateUtils.getInstance(mContext).setChoseDate(tv_gisrecord_date.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String txrydate) {
                        // The picked date parses to midnight, so today is accepted and any later
                        // day is refused with a toast, leaving the old date.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = format.parse(txrydate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date.getTime() > System.currentTimeMillis()) {
                            Utils.showToast(mContext, R.string.string_shijianqian, Toast.LENGTH_SHORT);
                        } else {
                            tv_gisrecord_date.setText(txrydate);
                        }
                    }
                });
            }
        });

        this.rl_gisrecord_medicine_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStationDialog();
            }
        });
    }

    /**
     * Shows the two-option medication dialog, preselects the option matching the current label,
     * and updates the label when the user picks one.
     */
    private void getStationDialog() {
        dialogStation = new CustomDialog(mContext, 200, 100, R.layout.item_bpi_station, R.style.MyTimeDialog);
        radioGroupStation = dialogStation.findViewById(R.id.radioGroup_gis_time);
        buttontrue = dialogStation.findViewById(R.id.radio_lingchen);
        buttonflase = dialogStation.findViewById(R.id.radio_zaocan);
        // Preselection happens before the change listener is attached, so it neither rewrites the
        // label nor closes the dialog.
        if (tv_gisrecord_medicine_state.getText().toString().equals(getString(R.string.text_medicationeat))) {
            buttontrue.setChecked(true);
        } else if (tv_gisrecord_medicine_state.getText().toString().equals(getString(R.string.text_medicationeatno))) {
            buttonflase.setChecked(true);
        }
        dialogStation.show();
        // Any change of the checked radio writes the matching string resource into the label and
        // closes the dialog at once, without a confirm button.
        radioGroupStation.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_lingchen) { // 吃了
                tv_gisrecord_medicine_state.setText(R.string.text_medicationeat);
            } else if (checkedId == R.id.radio_zaocan) {
                tv_gisrecord_medicine_state.setText(R.string.text_medicationeatno);
            }
            dialogStation.dismiss();
        });
    }


    /**
     * Opens an hour/minute wheel dialog and, on confirm, writes HH:mm into the time field unless
     * the result would lie in the future.
     */
    private void getTimeDialog() {

        final CustomDialog customDialog = new CustomDialog(mContext, 180, 232, R.layout.item_bpi_time, R.style.MyTimeDialog);
        customDialog.show();
        WheelView wheelHour = (WheelView) customDialog.findViewById(R.id.wheel_month);
        WheelView wheelMinute = (WheelView) customDialog.findViewById(R.id.wheel_day);


        List<String> Hour_list = new ArrayList<>();
        List<String> Minute_list = new ArrayList<>();
        String format = getResources().getString(R.string.text_time_hour);
        // Hour items are "00" to "23" and minute items "00" to "59", each followed by the unit
        // text from resources.
        for (int i = 0; i < 24; i++) {
            String hour_value = format(i);
            Hour_list.add(hour_value + format);
        }
        String minute = getResources().getString(R.string.text_time_Minute);
        for (int i = 0; i < 60; i++) {
            String minute_value = format(i);
            Minute_list.add(minute_value + minute);
        }
        wheelHour.setItems(Hour_list);
        // Selections are reset to the first item each time the dialog opens, so confirming without
        // scrolling yields 00:00.
        hour_time = Hour_list.get(0);
        wheelMinute.setItems(Minute_list);
        minute_time = Minute_list.get(0);
        wheelHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                hour_time = item;
            }
        });
        wheelMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                minute_time = item;
            }
        });
        customDialog.findViewById(R.id.birthday_passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.birthday_positive_btn).setOnClickListener(v -> {
            String time = tv_gisrecord_time.getText().toString();
            String date = tv_gisrecord_date.getText().toString();
            // Drops only the final character, which recovers the two-digit number only while the
            // appended unit resource is one character long; "07" plus unit and "30" plus unit give
            // "07:30".
            String sb1 = hour_time.substring(0, hour_time.length() - 1);
            String sb2 = minute_time.substring(0, minute_time.length() - 1);
            String timenew = sb1 + ":" + sb2;
            // The check combines the currently shown date with the new time, so a past date allows
            // any hour, while today rejects a time after now.
            String s = date + " " + timenew;
            boolean futureTime = futureTime(s);
            if (futureTime) {
                tv_gisrecord_time.setText(timenew);
            }
            customDialog.dismiss();
        });
    }


    /**
     * Links each RuleView to its own horizontal scroll view and forwards scroll offsets so the
     * ruler can compute the value under it.
     */
    private void initRule() {

        ruleView = (RuleView) super.findViewById(R.id.rule_view);
        ruleView2 = (RuleView) super.findViewById(R.id.rule_view2);
        horizontalScrollView = (MyHorizontalScrollView) super.findViewById(R.id.hor_scrollview);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        horizontalScrollView2 = (MyHorizontalScrollView) super.findViewById(R.id.hor_scrollview2);
        horizontalScrollView2.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ruleView.setHorizontalScrollView(horizontalScrollView);
        ruleView2.setHorizontalScrollView(horizontalScrollView2);


        horizontalScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int currentX, int currentY, int oldx, int oldy) {
                ruleView.setScrollerChanaged(currentX, currentY, oldx, oldy);
            }
        });
        horizontalScrollView2.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int currentX, int currentY, int oldx, int oldy) {
                ruleView2.setScrollerChanaged(currentX, currentY, oldx, oldy);
            }
        });
        DecimalFormat df = new DecimalFormat("0");
        ruleView.onChangedListener(new RuleView.onChangedListener() {
            @Override
            public void onSlide(float num) {
                // The slider value is multiplied by 10 and formatted with no decimals, for example
                // 12.34 becomes "123".
                String format = df.format(num * 10);
                String s = "" + format;
                tv_gisrecord_hypertension_value.setText(s);
            }
        });
        ruleView2.onChangedListener(new RuleView.onChangedListener() {
            @Override
            public void onSlide(float num) {

                String format = df.format(num * 10);
                String s = "" + format;
                tv_gisrecord_hypotension_value.setText(s);
            }
        });

        // Both rulers get identical setup arguments and differ only in their default scale values.
        ruleView.setRuleView("0", 19, 10, 0);
        ruleView.setDefaultScaleValue(12);

        ruleView2.setRuleView("0", 19, 10, 0);
        ruleView2.setDefaultScaleValue(9);

    }

    /**
     * 判断时间是否大于当前事件
     */
    private boolean futureTime(String nowDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If parsing fails, both values stay 0 and the method returns true.
        long date1 = 0;
        long date2 = 0;
        try {
            date1 = simpleDateFormat.parse(nowDate).getTime();
            date2 = System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date1 > date2) {
            Utils.showToast(BpiRecordActivity.this, R.string.string_shijianqian, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }


    }

    /**
     * Left-pads with one zero below 10, so 7 becomes "07" and 15 stays "15"; negative numbers
     * would also get a "0" prefix.
     */
    private String format(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }

}
