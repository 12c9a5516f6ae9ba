/*
 * Shows one AssessFragment under the fixed title "本周运动记录". The intent's type extra becomes the
 * fragment's tag, and the left layout closes the screen.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class WeekAssessActivity extends BaseActivity implements View.OnClickListener {


    AssessFragment fragment;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    public int type;

    private TextView title_tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportassess;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText("本周运动记录");
        // The type extra defaults to 0 when absent.
        type=getIntent().getIntExtra("type",0);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        fragment = new AssessFragment();
        transaction.replace(R.id.assess_content, fragment, String.valueOf(type));
        transaction.commit();

        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the left layout is registered with this listener, and it closes the screen.
        if (v.getId() == R.id.left_layout) {
            finish();
        }
    }
}
