/*
 * Shows one image, loaded by Picasso from the URL in the "calendar" intent extra, under a title
 * bar. The bar's left area closes the screen and its right area shares that same URL.
 */
package com.renvitia.inticaremr.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.ShareUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.squareup.picasso.Picasso;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_calendar;
    private TextView title_tv, right_tv;
    private String picUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        img_calendar = (ImageView) getView(R.id.img_calendar);
        // This value is read once here and reused by ShareWeb.
        picUrl = getIntent().getStringExtra("calendar");
        Picasso.with(mContext).load(picUrl).into(img_calendar);
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.tab_day);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText("分享");
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    /**
     * A null or empty URL shows the empty-share-content toast instead of calling ShareUtil.
     */
    private void ShareWeb() {
        if (!TextUtils.isEmpty(picUrl)) {
            ShareUtil.shareImage(this, picUrl, true);
        } else {
            Utils.showToast(this, R.string.share_content_null, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two bar areas use this listener; any other id falls through.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                ShareWeb();
                break;

            default:
                break;
        }

    }
}
