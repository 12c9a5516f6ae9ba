/*
 * Screen with a back button and a help link in the title bar. left_layout finishes the activity,
 * and right_tv, labeled as help and colored with ecg_value_normal, passes EcgHelpActivity to
 * BaseActivity's startActivity(Class) helper. No data is loaded.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.activity.ecg.EcgHelpActivity;

public class DeviceUnconnActivity extends BaseActivity {

    TextView right_tv;
    View left_layout;

    @Override
    protected void setupViews() {

        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        left_layout = getView(R.id.left_layout);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setTextColor(getResources().getColor(R.color.ecg_value_normal));

        right_tv.setText(R.string.text_help);
        // A view keeps only one click listener, so this one replaces the listener set above; both
        // finish the activity.
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(EcgHelpActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_device_conn;
    }

    @Override
    protected void initialized() {

    }
}
