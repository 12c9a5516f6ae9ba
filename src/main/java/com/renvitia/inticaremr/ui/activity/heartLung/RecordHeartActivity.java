/*
 * Asks for a heart rate after the sport test and then moves on to the analysis screen. Submitting
 * a non-empty value parses it and stores it as AtRate on the shared test object when that object
 * exists. The jump button instead opens a yes/no dialog, where yes goes to the analysis screen
 * with no rate stored. Either way this screen finishes, so back does not return to it.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;

public class RecordHeartActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;
    ImageView left_img;

    EditText heart_rate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recordheart;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("输入心率");

        heart_rate = (EditText) getView(R.id.heart_rate);

        left_img = (ImageView) getView(R.id.left_img);
        // Only the back arrow icon is hidden; no click listener is set on the title bar's left
        // side here.
        left_img.setVisibility(View.GONE);

        getView(R.id.jump).setOnClickListener(this);
        getView(R.id.heart_rate_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jump:
                final Dialog dialog = new Dialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_jump_heartrate, null);
                dialog.setContentView(view);
                view.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissed before finish() so the dialog window is not left attached to a
                        // finishing activity.
                        dialog.dismiss();
                        startActivity(SportTestAnalyzeActivity.class);
                        finish();
                    }
                });
                view.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.heart_rate_submit:
                // Empty input keeps the user on this screen and only shows a toast.
                if (TextUtils.isEmpty(heart_rate.getText().toString())) {
                    Utils.showToast(this, "", Toast.LENGTH_SHORT);
                } else {
                    // Parsed as a decimal int, e.g. "85" stores 85, while Integer.parseInt throws
                    // NumberFormatException for text like "85.5". A stored 0 counts as no rate in
                    // SportFeedbackActivity. With a null shared object the value is dropped, but
                    // navigation still happens.
                    if (BeanDeliverBO.getInstance().getAtressTest() != null)
                    BeanDeliverBO.getInstance().getAtressTest().setAtRate(
                            Integer.parseInt(heart_rate.getText().toString()));
                    startActivity(SportTestAnalyzeActivity.class);
                    finish();
                }
                break;
        }
    }
}
