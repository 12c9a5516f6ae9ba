/*
 * Presents one switch for automatic backup and keeps its state in CacheManager under the key
 * "isAutoBackup". setupViews finds the switch and attaches a listener, and initialized then loads
 * the stored flag into it. Each toggle change writes the new state back to the cache straight
 * away.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.view.SwitchButton;
import com.renvitia.inticaremr.ui.view.listener.OnToggleStateChangeListener;

public class CopySettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CopySettingActivity.class.getSimpleName();

    TextView title_tv;
    SwitchButton switch_copy;
    /**
     * In-memory copy of the stored flag, false until initialized reads the cache.
     */
    boolean isautobackup = false;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.title_activity_backup));
        switch_copy = getView(R.id.switch_copy);
        getView(R.id.left_layout).setOnClickListener(this);
        switch_copy.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChange(boolean state) {
                isautobackup = state;
                // addCache takes parallel key and value arrays; here it is a single pair, so every
                // toggle overwrites the same key.
                CacheManager.addCache(new String[]{"isAutoBackup"}, new Object[]{isautobackup});
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_copyset;
    }

    @Override
    protected void initialized() {
        // Falls back to false when nothing is stored yet, so the switch starts off on first use.
        isautobackup = CacheManager.getBoolean("isAutoBackup", false);
        switch_copy.setToggleState(isautobackup);
    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this listener, so any click finishes the screen.
        finish();
    }
}
