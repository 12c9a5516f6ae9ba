package com.renvitia.inticaremr.ui.activity.mine.set;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.service.update.CheckUpdateVersion;

public class AboutsettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutsettingActivity.class.getSimpleName();
    TextView about_version;

    PackageInfo packageInfo;
    TextView title_tv, tv_new;

    /**
     * Written only by the update-check callback and read in onClick, so the update row does
     * nothing until a check has reported an update.
     */
    private boolean isUpdate;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        tv_new = getView(R.id.tv_new);
        title_tv.setText(getResources().getString(R.string.about_us));
        about_version = getView(R.id.tv_version);
        getView(R.id.ll_toGrade).setOnClickListener(this);
        getView(R.id.ll_update).setOnClickListener(this);
        try {
            // Looks up this app's own package; versionName is appended to the localized version
            // label prefix.
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about_version.setText(getResources().getString(R.string.text_aboutus_v) + packageInfo.versionName);
        getView(R.id.left_layout).setOnClickListener(this);
        checkUpdate();
    }


    private void checkUpdate() {
        // The callback gets the result flag, a version string and info text; storing the flag here
        // is what lets a later tap on the update row trigger another check.
        new CheckUpdateVersion(mContext, false, true).checkUpdate((isUpdate, version, info) -> {
            AboutsettingActivity.this.isUpdate = isUpdate;
            // When an update is reported tv_new is hidden, and when none is reported it is shown.
            if (isUpdate) {
                Log.i(TAG, "发现新版本：" + version + info);
                tv_new.setVisibility(View.GONE);
            } else {
                Log.i(TAG, "当前已经是最新版本" + version);
                tv_new.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aboutus;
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
            case R.id.ll_toGrade:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No handler for market scheme", e);
                }
                break;
            case R.id.ll_update:
                // The row is ignored unless the previous check reported an update; otherwise it
                // starts the same check as setup.
                if (!isUpdate) return;
                checkUpdate();
                break;
        }
    }
}
