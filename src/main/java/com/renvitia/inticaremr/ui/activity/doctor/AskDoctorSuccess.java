/*
 * Confirms that a question was posted: it sets the title from a string resource, and the back area
 * simply finishes the activity; initialized has no work to do.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

/**
 * 发文问大夫成功
 */
public class AskDoctorSuccess extends BaseActivity {
    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.tv_name)).setText(R.string.title_question_success);
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firstask_success;
    }
}
