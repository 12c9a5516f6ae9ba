/*
 * Minimal HRV screen that shows the activity_hrv_monitor layout with a title and closes itself
 * when either of two header views is tapped.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class HrvMonitorActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;

    @Override
    protected void setupViews() {

        // The title goes into tv_ecg_title rather than a view named title_tv.
        title_tv = (TextView) getView(R.id.tv_ecg_title);
        title_tv.setText(R.string.title_hrv_report);


        getView(R.id.ecg_left_img).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);


    }

    @Override
    protected void initialized() {

    }


    @Override
    public void onClick(View view) {
        // Both registered ids lead to the same finish; only these two views use this listener.
        switch (view.getId()){
            case R.id.ecg_left_img:
                finish();
                break;
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrv_monitor;
    }
}
