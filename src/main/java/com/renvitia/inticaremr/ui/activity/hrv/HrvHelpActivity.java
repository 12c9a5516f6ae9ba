/*
 * Static help screen for HRV terms that shows the activity_hrvhelp layout, sets its title and
 * closes itself when the left header area is tapped.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

/**
 * 专业名词解释～
 */
public class HrvHelpActivity extends BaseActivity {

    TextView title_tv;
    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_hrv_help);
        // Tapping only finishes this activity; nothing is returned to the caller.
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void initialized() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrvhelp;
    }
}
