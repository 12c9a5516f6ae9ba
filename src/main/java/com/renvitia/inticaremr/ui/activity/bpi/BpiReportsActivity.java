/*
 * Lists the records that BpiSatisticsFragment stores in BeanDeliverBO for a tapped statistics row.
 * When a record is tapped, it is stored in the same singleton and BpiReportActivity is opened to
 * read it back. onDestroy clears the stored list.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.adapter.BpiMoreAdapter;

import java.util.List;

public class BpiReportsActivity  extends BaseActivity {
    private TextView title_tv;

    private ListView bpirecord_list_all;

    private BpiMoreAdapter bpiAdapter;

    private List<BpiRecordBO> items;


    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.specified_record_detail);
        bpirecord_list_all = (ListView) getView(R.id.bpirecord_list_all);

        bpiAdapter = new BpiMoreAdapter(mContext);
        bpirecord_list_all.setAdapter(bpiAdapter);

        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bpirecord_list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BpiRecordBO recordBO = (BpiRecordBO) parent.getItemAtPosition(position);
                // The record goes through BeanDeliverBO, not the Intent, and BpiReportActivity
                // reads it in its initialized.
                BeanDeliverBO.getInstance().setBpiRecord(recordBO);
                startActivity(BpiReportActivity.class);
            }
        });
    }

    @Override
    protected void initialized() {
        // listRecords needs bpiAdapter from setupViews and a non-null list, since it iterates
        // items.
        items = BeanDeliverBO.getInstance().getBpiLists();
        listRecords();
    }

    /**
     * Only the first of a run of consecutive records with the same date keeps that date in
     * datafirst, and the rest get a single space. Dates A, A, B give A, " ", B. Dates A, B, A give
     * A, B, A, because only the last group's date is remembered.
     */
    private void listRecords() {
        String tempData = "";
        for (int i = 0; i < items.size(); i++) {
            BpiRecordBO bpiRecordB = items.get(i);
            if (bpiRecordB.getDate().equals(tempData)) {
                items.get(i).setDatafirst(" ");
            } else {
                tempData = items.get(i).getDate();
                items.get(i).setDatafirst(items.get(i).getDate());
            }
        }
        bpiAdapter.setData(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BeanDeliverBO.getInstance().setBpiLists(null);
        setContentView(R.layout.layout_null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpi_reports;
    }
}
