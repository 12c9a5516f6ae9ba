/*
 * Shows one exercise prescription record fetched by the id from the intent. setupViews binds the
 * fields and an image grid, and initialized requests the record with getStressTestDetail. The
 * success callback fills each field only when its value is present or positive, so the layout's
 * default text stays for missing values. The comma list of pictures is split into images and
 * handed to the grid adapter.
 */
package com.renvitia.inticaremr.ui.activity.sport;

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
import com.renvitia.inticaremr.ui.adapter.QuestionImgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动处方详情
 * <p>
 * Opened from the list in SportResultActivity with the record id in the "id" extra. The record is
 * the one CreateRecoverActivity uploads (AtressTestAddBO of type 0): test date, clinical
 * diagnosis, target heart-rate range, exercise load, duration, frequency, optional speed and the
 * report pictures. It is read back with getStressTestDetail like SportResultDetailActivity does.
 */
public class RecoverDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv, recover_date, recover_diagnose, recover_heart, recover_load, recover_time,
            recover_frequency, recover_speed, doctor_say;
    GridView recover_imgs;
    QuestionImgAdapter adapter;
    /**
     * Created fresh in initialized and filled only in the success callback.
     */
    List<String> images;
    String id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recover_detail;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("运动处方详情");
        recover_date = (TextView) getView(R.id.recover_date);
        recover_diagnose = (TextView) getView(R.id.recover_diagnose);
        recover_heart = (TextView) getView(R.id.recover_heart);
        recover_load = (TextView) getView(R.id.recover_load);
        recover_time = (TextView) getView(R.id.recover_time);
        recover_frequency = (TextView) getView(R.id.recover_frequency);
        recover_speed = (TextView) getView(R.id.recover_speed);
        doctor_say = (TextView) getView(R.id.doctor_say);
        recover_imgs = (GridView) getView(R.id.recover_imgs);
        adapter = new QuestionImgAdapter(mContext);
        recover_imgs.setAdapter(adapter);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // Passed to the request as read, even when the extra is absent.
        id = getIntent().getStringExtra("id");
        images = new ArrayList<>();
        showLoadingDialog();
        HttpUtils.getInstance().getStressTestDetail(new HttpCallBack<AtressTestDetailResult>() {
            @Override
            public void onSuccess(AtressTestDetailResult result) {
                dismissLoadingDialog();
                AtressTestAddBO data = result.getData();
                // With no data, the loading dialog is already closed and every field keeps the
                // layout's placeholder text.
                if (data == null) {
                    return;
                }
                // The test date the user entered; older records without it show the upload time.
                if (!TextUtils.isEmpty(data.getTestTime())) {
                    recover_date.setText(data.getTestTime());
                } else if (!TextUtils.isEmpty(data.getUploadTime())) {
                    recover_date.setText(data.getUploadTime());
                }
                if (!TextUtils.isEmpty(data.getClinical())) {
                    recover_diagnose.setText(data.getClinical());
                }
                // The range is shown only when the maximum is positive; the minimum is printed as
                // stored, so a maximum of 120 with a minimum of 0 shows "0~120".
                if (data.getGoalHeartRateMax() > 0) {
                    recover_heart.setText(data.getGoalHeartRateMin() + "~" + data.getGoalHeartRateMax());
                }
                if (data.getExerciseload() > 0) {
                    recover_load.setText(String.valueOf(data.getExerciseload()));
                }
                if (!TextUtils.isEmpty(data.getDuration())) {
                    recover_time.setText(data.getDuration());
                }
                if (!TextUtils.isEmpty(data.getFrequency())) {
                    recover_frequency.setText(data.getFrequency());
                }
                // Speed is optional in CreateRecoverActivity, so 0 keeps "--".
                if (data.getSpeed() > 0) {
                    recover_speed.setText(String.valueOf(data.getSpeed()));
                }
                if (!TextUtils.isEmpty(data.getDoctorAdvice())) {
                    doctor_say.setText(data.getDoctorAdvice());
                    getView(R.id.layout_doctor_say).setVisibility(View.VISIBLE);
                }
                // picUrl is a comma-separated list; empty pieces are dropped.
                if (!TextUtils.isEmpty(data.getPicUrl())) {
                    // For example, "a.jpg,,b.jpg" splits into three pieces, of which only "a.jpg"
                    // and "b.jpg" are kept.
                    for (String str : data.getPicUrl().split(",")) {
                        if (!TextUtils.isEmpty(str)) {
                            images.add(str);
                        }
                    }
                }
                // Called even when no pictures were found, so the grid is set to an empty list.
                adapter.setData(images);
            }
        }, id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_layout) {
            finish();
        }
    }
}
