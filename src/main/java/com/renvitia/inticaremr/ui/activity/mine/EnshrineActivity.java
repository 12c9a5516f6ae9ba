/*
 * Shows a screen titled with the collection label whose only behaviour is closing itself when the
 * title bar's back area is tapped; initialized does no setup.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class EnshrineActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;
    LinearLayout left_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enshrine;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.label_shoucang));
        left_layout = (LinearLayout) getView(R.id.left_layout);
        left_layout.setOnClickListener(this);
    }

    @Override
    protected void initialized() {
    }

    @Override
    public void onClick(View v) {
        // Only left_layout is registered with this listener, so the default branch just ignores
        // any other view.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;

            default:
                break;
        }
    }
}
