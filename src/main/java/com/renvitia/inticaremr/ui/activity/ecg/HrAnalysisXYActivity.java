/*
 * Shows the heart-rate trend of one ECG record. The summary numbers and the duration come from the
 * launching intent's extras and are written straight into text views. The comma list of rates is
 * filtered by parseRates before the chart is built. An empty list swaps the chart for a no-data
 * message. Otherwise the chart's init is deferred until the view has been laid out.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.view.HeartRateAnalysisXYView;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率趋势
 * Heart-rate trend of one ECG record in HeartRateAnalysisXYView. Extras (EcgReportActivity,
 * AbnormalActivity): "hr_value" comma list of heart rates, "max_hr", "min_hr", "aver_hr" (int)
 * and "during_time" ("HH:mm:ss").
 */
public class HrAnalysisXYActivity extends BaseActivity {

    /**
     * Bound in setupViews, which runs before initialized, so the later init call can rely on it.
     */
    private HeartRateAnalysisXYView hr_xy_view;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hr_analysis_xy;
    }

    @Override
    protected void setupViews() {
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hr_xy_view = getView(R.id.hr_xy_view);
    }

    @Override
    protected void initialized() {
        Bundle extras = getIntent().getExtras();
        // An intent with no extras gets an empty Bundle, so every read below falls back to its
        // default: 0 for the numbers and null for the strings.
        if (extras == null) {
            extras = new Bundle();
        }
        final int maxHr = extras.getInt("max_hr", 0);
        final int minHr = extras.getInt("min_hr", 0);
        int averHr = extras.getInt("aver_hr", 0);
        String duringTime = extras.getString("during_time");
        // A missing or empty duration is shown and charted as "00:00:00" rather than as blank
        // text.
        final String timeSum = TextUtils.isEmpty(duringTime) ? "00:00:00" : duringTime;

        ((TextView) getView(R.id.tv_aver_hr)).setText(String.valueOf(averHr));
        ((TextView) getView(R.id.tv_max_hr)).setText(String.valueOf(maxHr));
        ((TextView) getView(R.id.tv_min_hr)).setText(String.valueOf(minHr));
        ((TextView) getView(R.id.tv_during_time)).setText("测量时长  " + timeSum);

        final String[] heartRates = parseRates(extras.getString("hr_value"));
        // With no usable rate the chart is hidden and never initialised, so the view never
        // receives an empty array.
        if (heartRates.length == 0) {
            hr_xy_view.setVisibility(View.GONE);
            getView(R.id.tv_no_hr).setVisibility(View.VISIBLE);
            return;
        }
        // The view is sized from its own width and height, known once it is laid out.
        hr_xy_view.post(new Runnable() {
            @Override
            public void run() {
                hr_xy_view.init(hr_xy_view.getWidth(), hr_xy_view.getHeight(), heartRates, maxHr, minHr, timeSum);
            }
        });
    }

    /**
     * Keeps the integer entries of the comma list (the view parses every entry as an int); a
     * single value is doubled so the chart has a segment to draw.
     */
    private static String[] parseRates(String hrValue) {
        List<String> rates = new ArrayList<>();
        if (!TextUtils.isEmpty(hrValue)) {
            for (String value : hrValue.split(",")) {
                String rate = value.trim();
                // Only one to three plain digits survive. For example, " 72" trims to "72" and is
                // kept, while "72.5", "-5", "1000" and "" are dropped.
                if (rate.matches("\\d{1,3}")) {
                    rates.add(rate);
                }
            }
        }
        // A single survivor such as "80" becomes {"80", "80"}, while two or more rates are
        // returned unchanged.
        if (rates.size() == 1) {
            rates.add(rates.get(0));
        }
        return rates.toArray(new String[0]);
    }
}
