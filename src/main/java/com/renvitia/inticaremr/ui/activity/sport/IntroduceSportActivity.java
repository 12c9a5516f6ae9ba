/*
 * Shows the exercise load test introduction under a fixed title. Its upload button opens
 * CreateRecoverActivity and closes this screen through finishNormal, and the back area simply
 * finishes.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

/**
 *运动负荷试验介绍
 */

public class IntroduceSportActivity extends BaseActivity{
    TextView title_tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introducesport;
    }

    /**
     * Nothing to load, as the screen shows only static content.
     */
    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        title_tv= (TextView) getView(R.id.title_tv);
        title_tv.setText("运动负荷试验");
        getView(R.id.upload_sport_test_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen opens before this one closes.
                startActivity(CreateRecoverActivity.class);
                finishNormal();
            }
        });
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
