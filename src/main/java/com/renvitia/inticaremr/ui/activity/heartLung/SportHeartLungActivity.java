/*
 * Entry screen of the exercise tolerance test. Setup speaks a prompt string aloud, and the start
 * button shows a disease warning dialog whose two buttons lead apart. Confirm swaps in a second
 * dialog whose own confirm closes this screen, while cancel opens SportMeasureActivity.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.ui.view.CustomDialog;

public class SportHeartLungActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_heartlung;
    }

    @Override
    protected void initialized() {
        // A new SpeechUtil is made on each initialization and is not kept in a field.
        SpeechUtil speechUtil = new SpeechUtil();
        speechUtil.speaking(getString(R.string.text_sport_heart_lung_3));
    }

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText("运动耐量测试");
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.start_sport_measure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.start_sport_measure:
                //弹出选择疾病的弹框
                final CustomDialog dialog = new CustomDialog(getContext(), CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_warning_disease);
                dialog.show();
                // Confirming ends the flow here: the first dialog is dismissed before the second
                // is shown, and the second only finishes the activity, so no measurement starts.
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> {
                    dialog.dismiss();
                    CustomDialog dialog1 = new CustomDialog(getContext(), CustomDialog.DEFAULT_WIDTH, 0, R.layout.dialog_isdisease);
                    dialog1.show();
                    dialog1.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v2 -> {
                        dialog1.dismiss();
                        finish();
                    });
                });
                // Cancel is the path into measurement; this activity is not finished, so back
                // returns here.
                dialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(v1 -> {
                    dialog.dismiss();
                    startActivity(SportMeasureActivity.class);
                });
                break;
        }
    }
}
