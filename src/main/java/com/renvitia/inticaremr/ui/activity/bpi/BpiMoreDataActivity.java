/*
 * Shows a chart filled with 200 random values: setupViews looks up the chart view, and initialized
 * builds the list and passes it to setBloodPressure. Clicks are accepted but do nothing.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.view.ChartSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class BpiMoreDataActivity extends BaseActivity implements View.OnClickListener {
    ChartSurfaceView bpi_moredata_chart;
    @Override
    protected void setupViews() {
        bpi_moredata_chart= (ChartSurfaceView) getView(R.id.bpi_moredata_chart);
    }

    @Override
    protected void initialized() {
        List<Integer>list=new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // Math.random()*200 lies in [0, 200), so after the cast and the +550 each value is an
            // int from 550 to 749.
            list.add((int)(Math.random()*200)+550);
        }
        bpi_moredata_chart.setBloodPressure(list);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpimoredata;
    }
}
