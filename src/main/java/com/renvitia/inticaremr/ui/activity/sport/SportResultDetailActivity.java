/*
 * Shows the saved result of one stress test, fetched by the id passed in the launching intent.
 * setupViews binds the views, sets the display font and attaches the two grid adapters.
 * initialized then requests the record and, in the success callback, fills the eight measurement
 * values, the clinical note, the stop-reason chips, the doctor's advice and the picture grid.
 * onClick either closes the screen or opens SportRecipeActivity with the same id, so the record id
 * read in initialized is shared state for both paths.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.result.AtressTestDetailResult;
import com.renvitia.inticaremr.ui.adapter.HeartTestAdapter;
import com.renvitia.inticaremr.ui.adapter.QuestionImgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动记录详情
 */

public class SportResultDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Adapter for the stop-reason grid; it receives the list built from the record's stop-reason
     * text.
     */
    HeartTestAdapter testAdapter;
    /**
     * Adapter for the picture grid; it receives the non-empty entries of the comma-separated
     * picture field.
     */
    QuestionImgAdapter adapter;
    Intent intent;
    GridView stop_reason_grid;
    TextView title_tv, Sport_test_detail_value_1, Sport_test_detail_value_2, Sport_test_detail_value_3, Sport_test_detail_value_4, Sport_test_detail_value_5,
            Sport_test_detail_value_6, Sport_test_detail_value_7, Sport_test_detail_value_8, other_reson, resultdetail_date, doctor_say, recovery_diagnose;
    GridView resultdetail_imgs;
    /**
     * Record from the last successful response; it stays null until the callback runs.
     */
    AtressTestAddBO data;
    /**
     * items holds the stop-reason labels and images the picture entries; both are created in
     * initialized before the request is sent.
     */
    List<String> items, images;
    /**
     * Record id from the intent extra "id"; it is used for the detail request and forwarded to
     * SportRecipeActivity.
     */
    String StressTestid;
    Typeface typeFace;

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.text_sport_result);
        // Loads the font from the app assets once and applies it only to the eight numeric value
        // views below.
        typeFace = Typeface.createFromAsset(getAssets(), "DINPro-Regular.otf");
        Sport_test_detail_value_1 = (TextView) getView(R.id.Sport_test_detail_value_1);
        Sport_test_detail_value_2 = (TextView) getView(R.id.Sport_test_detail_value_2);
        Sport_test_detail_value_3 = (TextView) getView(R.id.Sport_test_detail_value_3);
        Sport_test_detail_value_4 = (TextView) getView(R.id.Sport_test_detail_value_4);
        Sport_test_detail_value_5 = (TextView) getView(R.id.Sport_test_detail_value_5);
        Sport_test_detail_value_6 = (TextView) getView(R.id.Sport_test_detail_value_6);
        Sport_test_detail_value_7 = (TextView) getView(R.id.Sport_test_detail_value_7);
        Sport_test_detail_value_8 = (TextView) getView(R.id.Sport_test_detail_value_8);
        recovery_diagnose = (TextView) getView(R.id.recovery_diagnose);
        Sport_test_detail_value_1.setTypeface(typeFace);
        Sport_test_detail_value_2.setTypeface(typeFace);
        Sport_test_detail_value_3.setTypeface(typeFace);
        Sport_test_detail_value_4.setTypeface(typeFace);
        Sport_test_detail_value_5.setTypeface(typeFace);
        Sport_test_detail_value_6.setTypeface(typeFace);
        Sport_test_detail_value_7.setTypeface(typeFace);
        Sport_test_detail_value_8.setTypeface(typeFace);
        other_reson = (TextView) getView(R.id.other_reson);
        resultdetail_date = (TextView) getView(R.id.resultdetail_date);
        doctor_say = (TextView) getView(R.id.doctor_say);
        resultdetail_imgs = (GridView) getView(R.id.resultdetail_imgs);
        stop_reason_grid = (GridView) getView(R.id.stop_reason_grid);
        testAdapter = new HeartTestAdapter(mContext);
        stop_reason_grid.setAdapter(testAdapter);
        adapter = new QuestionImgAdapter(mContext);
        resultdetail_imgs.setAdapter(adapter);
        // Both clickable areas route to onClick, which switches on the view id.
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.get_sport).setOnClickListener(this);

        // Makes the first value view focusable even in touch mode and requests focus on it, so
        // that view holds focus when the screen is built.
        Sport_test_detail_value_1.setFocusable(true);
        Sport_test_detail_value_1.setFocusableInTouchMode(true);
        Sport_test_detail_value_1.requestFocus();
        Sport_test_detail_value_1.requestFocusFromTouch();
    }

    @Override
    protected void initialized() {
        intent = getIntent();
        StressTestid = intent.getStringExtra("id");
        items = new ArrayList<>();
        images = new ArrayList<>();
        // The loading dialog is dismissed at the end of onSuccess, after both adapters have their
        // data.
        showLoadingDialog();
        HttpUtils.getInstance().getStressTestDetail(new HttpCallBack<AtressTestDetailResult>() {
            @Override
            public void onSuccess(AtressTestDetailResult result) {
                // The record's fields are read directly, so the callback assumes the response
                // carries a data object.
                data = result.getData();
                resultdetail_date.setText(data.getBuildTime());
                // Numeric values are written and recoloured only when greater than zero; a zero or
                // negative value leaves the layout's default text and colour in place.
                if (data.getAtRate() > 0) {
                    Sport_test_detail_value_1.setText(data.getAtRate() + "");
                    Sport_test_detail_value_1.setTextColor(Color.parseColor("#009DFF"));
                }
                if (data.getAtMets() > 0) {
                    Sport_test_detail_value_2.setText(data.getAtMets() + "");
                    Sport_test_detail_value_2.setTextColor(Color.parseColor("#009DFF"));
                }
                if (data.getQuietRate() > 0) {
                    Sport_test_detail_value_3.setText(data.getQuietRate() + "");
                    Sport_test_detail_value_3.setTextColor(Color.parseColor("#009DFF"));
                }
                if (data.getMaxRate() > 0) {
                    Sport_test_detail_value_4.setText(data.getMaxRate() + "");
                    Sport_test_detail_value_4.setTextColor(Color.parseColor("#009DFF"));
                }
                if (data.getMaxMets() > 0) {
                    Sport_test_detail_value_5.setText(data.getMaxMets() + "");
                    Sport_test_detail_value_5.setTextColor(Color.parseColor("#009DFF"));
                }
                // Blood-pressure values are strings, so here an empty or null value leaves the
                // default text.
                if (!TextUtils.isEmpty(data.getQuietBp())) {
                    Sport_test_detail_value_6.setText(data.getQuietBp());
                    Sport_test_detail_value_6.setTextColor(Color.parseColor("#009DFF"));
                }
                if (!TextUtils.isEmpty(data.getAtBp())) {
                    Sport_test_detail_value_7.setText(data.getAtBp());
                    Sport_test_detail_value_7.setTextColor(Color.parseColor("#009DFF"));
                }
                if (!TextUtils.isEmpty(data.getMaxBp())) {
                    Sport_test_detail_value_8.setText(data.getMaxBp());
                    Sport_test_detail_value_8.setTextColor(Color.parseColor("#009DFF"));
                }
                if (!TextUtils.isEmpty(data.getClinical())) {
                    recovery_diagnose.setText(data.getClinical());
                }

                // The stop reason is read as "chips/other text": the part before the first slash
                // holds chips separated by "、" and the part after it is free text. For example,
                // "A、B/tired" gives chips A and B and the other reason "tired".
                if (!TextUtils.isEmpty(data.getStopReason())) {
                    // String.split drops trailing empty parts, so "A/" gives one part and hides
                    // the other-reason row, while "/" gives no parts and falls to the fallback
                    // label.
                    String[] reasons = data.getStopReason().split("/");
                    if (reasons.length > 1) {
                        other_reson.setText(reasons[1]);
                    } else {
                        getView(R.id.layout_other_reason).setVisibility(View.GONE);
                    }
                    if (reasons.length > 0) {
                        // With input "/x" the first part is empty, so the fallback label is shown
                        // as the only chip while "x" still fills the other-reason field.
                        if (TextUtils.isEmpty(reasons[0])) {
                            items.add(getResources().getString(R.string.text_chose_body_3));
                        } else {
                            String[] reasons_0 = reasons[0].split("、");
                            for (String str : reasons_0) {
                                items.add(str);
                            }
                        }
                    } else {
                        items.add(getResources().getString(R.string.text_chose_body_3));
                    }
                } else {
                    items.add(getResources().getString(R.string.text_chose_body_3));
                }
                testAdapter.setData(items);
                doctor_say.setText(data.getDoctorAdvice());
                if (!TextUtils.isEmpty(data.getPicUrl())) {
                    // Empty pieces are skipped, so "a,,b" yields two pictures; an empty or null
                    // field leaves the grid with an empty list.
                    String[] imgs = data.getPicUrl().split(",");
                    for (String str : imgs) {
                        if (!TextUtils.isEmpty(str)) {
                            images.add(str);
                        }
                    }
                }
                adapter.setData(images);
                dismissLoadingDialog();
            }
        }, StressTestid);
    }

    @Override
    protected
    int getLayoutId() {
        return R.layout.activity_resultdetail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back arrow: closes this screen.
            case R.id.left_layout:
                finish();
                break;
            // Opens SportRecipeActivity for the same record id. The local intent hides the field
            // of the same name.
            case R.id.get_sport:
                Intent intent = new Intent(this, SportRecipeActivity.class);
                intent.putExtra("id", StressTestid);
                startActivity(intent);
                break;
        }
    }
}
