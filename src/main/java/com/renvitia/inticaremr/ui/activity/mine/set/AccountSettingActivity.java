/*
 * Shows the account settings menu: one row opens the password-change screen, one opens the
 * phone-number-change screen, and the back row closes the menu. Every tap goes through a single
 * onClick switch on the view id.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.label_account));
        getView(R.id.update_password).setOnClickListener(this);
        getView(R.id.update_phonenum).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accountset;
    }

    @Override
    protected void initialized() {

    }

    @Override
    public void onClick(View v) {
        // Only the back row calls finish, so this menu stays open underneath the password and
        // phone screens it launches.
        switch (v.getId()) {
            case R.id.update_password:
                startActivity(UpdatePwdActivity.class);
                break;
            case R.id.update_phonenum:
                startActivity(UpdatePhoneActivity.class);
                break;
            case R.id.left_layout:
                finish();
                break;
        }
    }
}
