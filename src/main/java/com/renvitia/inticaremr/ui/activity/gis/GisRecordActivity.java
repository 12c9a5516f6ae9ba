/*
 * Records one blood glucose reading by hand. setupViews defaults the date to today and builds the
 * value ruler, and initialized wires the date picker and the slot dialog. The dialog stores the
 * chosen slot as an index into SLOTS, and submit maps that index through SLOT_TIME and
 * SLOT_STATION. submit sends the reading only after checking the date, the slot and a positive
 * value. The value is read back from the text view that the ruler writes to.
 */
package com.renvitia.inticaremr.ui.activity.gis;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.GisRecordBO;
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
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 记录血糖
 * <p>
 * Manual blood glucose entry opened from GisPageActivity: date, time slot and value, sent with
 * HttpUtils.addBloodglucose. On success the screen just finishes; GisPageActivity reloads its
 * table in onStart.
 */
public class GisRecordActivity extends BaseActivity {

    /**
     * The slots in the order of the rows of the record table (fragment_gis_record). GisRecordFragment
     * places a record by time (0 breakfast, 1 lunch, 2 dinner, 3 bedtime, 4 early morning) and,
     * for the meals, by station (0 before, 1 after the meal, each with its own normal band). The
     * bedtime and early-morning rows take any station; they are sent as 2, which the fragment
     * colours with the 3.9–7.8 band.
     */
    private static final String[] SLOTS = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};
    /**
     * Indexed in parallel with SLOTS. For example, slot 3 ("午餐后") gives time 1 and station 1, and
     * slot 6 ("睡前") gives time 3 and station 2.
     */
    private static final int[] SLOT_TIME = {0, 0, 1, 1, 2, 2, 3, 4};
    private static final int[] SLOT_STATION = {0, 1, 0, 1, 0, 1, 2, 2};

    LinearLayout left_layout;
    LinearLayout right_layout;
    RelativeLayout rl_gisrecord_date;
    RelativeLayout rl_gisrecord_station;
    TextView tv_gisrecord_date;
    TextView tv_gisrecord_station;
    TextView tv_gisrecord_value;
    TextView right_tv;
    TextView tv_ecg_title;
    /**
     * Rebuilt on every submit, so a retry never carries values over from an earlier attempt.
     */
    GisRecordBO gisRecord;
    private RuleView ruleView;
    private MyHorizontalScrollView horizontalScrollView;
    /**
     * Index into SLOTS, -1 until a slot is chosen.
     */
    private int slot = -1;
    /**
     * Holds the wheel's current text while the dialog is open. It is turned into slot only on
     * confirm, so cancelling keeps the earlier choice.
     */
    private String slotItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gis_record;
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
                submit();
            }
        });
        rl_gisrecord_date = (RelativeLayout) getView(R.id.rl_gisrecord_date);
        rl_gisrecord_station = (RelativeLayout) getView(R.id.rl_gisrecord_station);
        tv_gisrecord_date = (TextView) getView(R.id.tv_gisrecord_date);
        tv_gisrecord_station = (TextView) getView(R.id.tv_gisrecord_station);
        tv_gisrecord_value = (TextView) getView(R.id.tv_gisrecord_value);
        right_tv = (TextView) getView(R.id.tv_txt_other);
        tv_ecg_title = (TextView) getView(R.id.tv_ecg_title);
        right_tv.setText(R.string.text_tijiao);
        tv_ecg_title.setText("记录血糖");
        // The date text field is the only store of the chosen date; the picker and submit both
        // read it back from the view.
        tv_gisrecord_date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        initRule();
    }

    @Override
    protected void initialized() {
        rl_gisrecord_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently shown.
                ChoseDateUtils.getInstance(mContext).setChoseDate(tv_gisrecord_date.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String txrydate) {
                        // Same rule as the blood pressure entry: a day after today is refused.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = format.parse(txrydate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Text that does not parse is refused just like a future day. Today is
                        // accepted because it parses to midnight, which has already passed.
                        if (date == null || date.getTime() > System.currentTimeMillis()) {
                            Utils.showToast(mContext, R.string.string_shijianqian, Toast.LENGTH_SHORT);
                        } else {
                            tv_gisrecord_date.setText(txrydate);
                        }
                    }
                });
            }
        });
        rl_gisrecord_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStationDialog();
            }
        });
    }

    private void getStationDialog() {
        final CustomDialog customDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH,
                CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose);
        customDialog.show();
        TextView title = (TextView) customDialog.findViewById(R.id.dialog_title);
        title.setText("时段");
        WheelView wheelView = (WheelView) customDialog.findViewById(R.id.chose_wheel);
        // The copy backs both the wheel and the indexOf lookup on confirm. SLOTS holds no
        // duplicates, so the found index is the slot's own.
        final List<String> items = new ArrayList<>(Arrays.asList(SLOTS));
        wheelView.setItems(items);
        // Opens on the slot chosen before, or on the first one; confirming without scrolling
        // takes that item.
        int selection = slot < 0 ? 0 : slot;
        wheelView.setSeletion(selection);
        slotItem = items.get(selection);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                slotItem = item;
            }
        });
        customDialog.findViewById(R.id.passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            slot = items.indexOf(slotItem);
            tv_gisrecord_station.setText(slotItem);
            customDialog.dismiss();
        });
    }

    private void initRule() {
        ruleView = (RuleView) getView(R.id.rule_view);
        horizontalScrollView = (MyHorizontalScrollView) getView(R.id.hor_scrollview);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ruleView.setHorizontalScrollView(horizontalScrollView);
        horizontalScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int currentX, int currentY, int oldx, int oldy) {
                // The ruler does not scroll by itself; it redraws from the offsets the scroll view
                // reports.
                ruleView.setScrollerChanaged(currentX, currentY, oldx, oldy);
            }
        });
        // 0 to 33 mmol/L in steps of 0.1, shown with one decimal; it starts at 5.0.
        final DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        ruleView.onChangedListener(new RuleView.onChangedListener() {
            @Override
            public void onSlide(float num) {
                tv_gisrecord_value.setText(df.format(num));
            }
        });
        ruleView.setRuleView("0", 33, 10, 0);
        ruleView.setDefaultScaleValue(5);
    }

    private void submit() {
        // The date defaults to today and the picker only replaces it with a valid date, so this
        // check guards against the view being emptied.
        if (TextUtils.isEmpty(tv_gisrecord_date.getText().toString())) {
            Utils.showToast(mContext, "请选择日期", Toast.LENGTH_SHORT);
            return;
        }
        if (slot < 0) {
            Utils.showToast(mContext, "请选择时段", Toast.LENGTH_SHORT);
            return;
        }
        float value;
        try {
            // Empty or unparseable text falls through as 0 and is refused by the next check, as is
            // a ruler left at 0.0.
            value = Float.parseFloat(tv_gisrecord_value.getText().toString());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            Utils.showToast(mContext, "请选择血糖值", Toast.LENGTH_SHORT);
            return;
        }
        gisRecord = new GisRecordBO();
        gisRecord.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        gisRecord.setDate(tv_gisrecord_date.getText().toString());
        // slot is at least 0 here, because the slot check above returned on -1.
        gisRecord.setTime(SLOT_TIME[slot]);
        gisRecord.setStation(SLOT_STATION[slot]);
        gisRecord.setBloodValue(value);
        // A failed request is reported by HttpCallBack; BaseActivity closes the dialog on its
        // EventError.
        showLoadingDialog();
        HttpUtils.getInstance().addBloodglucose(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult data) {
                // The screen closes only on success; after an error it stays open with the inputs
                // kept for another try.
                dismissLoadingDialog();
                Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                GisRecordActivity.this.finish();
            }
        }, gisRecord);
    }
}
