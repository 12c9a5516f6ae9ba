/*
 * Shows the version check screen. If the network is available, initialized runs
 * CheckUpdateVersion. Its callback shows either the new-version block with the message, keeping
 * the download URL, or the up-to-date block with the message. The back layout finishes the
 * activity through onClick.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.service.update.CheckUpdateVersion;

/**
 * Describe:版本检查
 */
public class VersionSettingActivity extends BaseActivity implements View.OnClickListener{

    TextView title_tv,new_version,newversion_no;
    RelativeLayout rl_new_version;
    LinearLayout  ll_new_version;

    /**
     * Set only when the check reports a newer version; otherwise it stays null.
     */
    String download_url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_versionset;
    }

    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.label_version));

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.download_new_version).setOnClickListener(this);

        new_version = (TextView) getView(R.id.new_version);
        newversion_no = (TextView) getView(R.id.newversion_no);
        ll_new_version = (LinearLayout) getView(R.id.ll_new_version);
        rl_new_version = (RelativeLayout)getView(R.id.rl_new_version);
    }


    protected void initialized() {
        if (Utils.isNetworkAvailable(mContext, true)) {
            // Without network no check runs, and both result blocks keep the visibility set in the
            // layout.
            new CheckUpdateVersion(mContext,false,false).checkUpdate((isNew, message, download_url) -> {
                if (isNew){
                    ll_new_version.setVisibility(View.VISIBLE);
                    new_version.setText(message);
                    this.download_url = download_url;
                }else {
                    rl_new_version.setVisibility(View.VISIBLE);
                    newversion_no.setText(message);
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.left_layout://返回
                finish();
                break;
        }
    }

}
