/*
 * Shows a static rules page with a fixed title, and its back control closes the activity.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class AskDoctorProtocol extends BaseActivity {
   private TextView title_tv;

    @Override
    protected void setupViews() {
        // The title comes from code rather than the layout, so a change to the wording is made
        // here.
        title_tv= (TextView) getView(R.id.title);
        title_tv.setText("大象心健康商城售后规则");
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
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
        return R.layout.activity_askdoctor_protocol;
    }
}
