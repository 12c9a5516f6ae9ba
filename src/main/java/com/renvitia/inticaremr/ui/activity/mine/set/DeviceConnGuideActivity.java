/*
 * Displays the device-connection guide layout, with a share icon in the title bar's right slot.
 * Tapping the right slot shares a bundled image through ShareUtil, and tapping the left slot
 * closes the screen.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.ShareUtil;

public class DeviceConnGuideActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText(R.string.title_device_conn_guide);
        ((ImageView) getView(R.id.right_img)).setImageResource(R.mipmap.icon_share);
        // The right slot only acts as a share button because setupViews puts the share icon into
        // right_img.
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_conn_guide;
    }

    @Override
    protected void initialized() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // Shares the packaged mipmap image image_measure_help_white and leaves this screen
                // open.
                ShareUtil.shareImage(this, R.mipmap.image_measure_help_white, false);
                break;
        }

    }

}
