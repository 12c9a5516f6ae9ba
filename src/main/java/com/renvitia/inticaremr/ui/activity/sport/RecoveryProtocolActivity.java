/*
 * Shows the heart-recovery consent text. Back simply closes the screen. Agreeing stores a flag
 * keyed by the current UID, starts CreateRecoverActivity and closes this screen.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;

/**
 * 心脏康复知情同意书
 * <p>
 * Shown by HeartRecoveryActivity and SportResultActivity before CreateRecoverActivity while the
 * flag "IS_READ_ONE" + UID is not set. Agreeing stores that flag, so the callers go straight to
 * CreateRecoverActivity from then on, and opens CreateRecoverActivity in place of this screen.
 * Going back stores nothing.
 */
public class RecoveryProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovery_protocol;
    }

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText("心脏康复知情同意书");
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.tv_agree).setOnClickListener(this);
    }

    /**
     * Nothing is loaded, because the consent text comes from the layout.
     */
    @Override
    protected void initialized() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.tv_agree:
                // The key is per user, the same one the callers read:
                // "IS_READ_ONE" + CacheManager.getString("UID", "").
                CacheManager.addCache(Constant.KEY_IS_READ_ONE + CacheManager.getString(Constant.KEY_UID, ""), true);
                // The next screen is started before this one is closed.
                startActivity(CreateRecoverActivity.class);
                finishNormal();
                break;
            default:
                break;
        }
    }
}
