/*
 * Lets the user pick up to 10 ECG reports from the family's records to attach to a question.
 * Selections live in two parallel lists: checks holds the ids and dates holds "date,abnormal"
 * strings. Both are kept on the BeanDeliverBO singleton, so earlier picks come back marked when
 * the screen reopens. One request loads the first page of up to 90 records. The right button
 * stores both lists on the singleton and returns FirstQuestionActivity.GET_REPORT_CODE, while the
 * left button just finishes.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgPointEntyBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.EcgPointEntyResult;
import com.renvitia.inticaremr.ui.adapter.EcgReportAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电报告选择
 */
public class EcgReportlistActivity extends BaseActivity implements View.OnClickListener {

    TextView titel_tv;
    TextView right_tv;
    private String familyId;

    private List<EcgPointEntyBO> items;

    private List<String> checks;
    private List<String> dates;
    EcgReportAdapter adapter;
    ListView ecg_record_list;
    private String ecgId;
    private String dateAndAbnormal = "";

    /**
     * Integer.MAX_VALUE means the tapped report is not yet selected; any other value is its index
     * in checks, and it is reset after each removal.
     */
    private int position = Integer.MAX_VALUE;
    private int startPage = 1;
    private int pageSize = 90;


    @Override
    protected void setupViews() {
        titel_tv = (TextView) getView(R.id.tv_name);
        titel_tv.setText(R.string.tip_askdoctor_report);
        right_tv = (TextView) getView(R.id.tv_more);
        right_tv.setText(R.string.tip_askdoctor_report_upload);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        ecg_record_list = (ListView) getView(R.id.ecg_record_list);
        adapter = new EcgReportAdapter(mContext);
        ecg_record_list.setAdapter(adapter);
        ecg_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes items, which reportList replaced, so adapter rows and
                // items stay aligned.
                ecgId = items.get(position).getEcgId();
                dateAndAbnormal = items.get(position).getDate() + ","
                        + items.get(position).getAbnormal();
                // A linear search for the tapped id in checks; if the id appears more than once,
                // the last match wins.
                for (int i = 0; i < checks.size(); i++) {
                    if (checks.get(i).equals(ecgId)) {
                        EcgReportlistActivity.this.position = i;
                    }
                }
                // Tapping toggles the report. For example, with checks ["a","b"], tapping "b" sets
                // position to 1 and removes index 1 from both lists, leaving ["a"]; tapping "c"
                // finds no match and appends it.
                if (EcgReportlistActivity.this.position < Integer.MAX_VALUE) {
                    if (checks.size() > 0) {
                        // remove(int) removes by index, so checks and dates lose the same slot and
                        // stay parallel.
                        checks.remove(EcgReportlistActivity.this.position);
                        dates.remove(EcgReportlistActivity.this.position);
                    }
                    EcgReportlistActivity.this.position = Integer.MAX_VALUE;
                } else {
                    // With 10 reports selected a new pick is refused with a toast, but tapping a
                    // selected report still removes it because that branch is checked first.
                    if (checks.size() >= 10) {
                        Utils.showToast(EcgReportlistActivity.this, R.string.text_ecgreport_list, 0);
                    } else {
                        checks.add(ecgId);
                        dates.add(dateAndAbnormal);
                    }
                }
                // Passing the updated ids lets the adapter redraw which rows are marked.
                adapter.setCheck(checks);
            }
        });

    }

    @Override
    protected void initialized() {
        items = new ArrayList<EcgPointEntyBO>();

        // Reuses any selection held on the singleton. A missing list is created and stored at
        // once, so both lists are non-null before any click.
        checks = BeanDeliverBO.getInstance().getEcgChecks();
        dates = BeanDeliverBO.getInstance().getEcgDates();

        if (checks == null) {
            checks = new ArrayList<String>();
            BeanDeliverBO.getInstance().setEcgChecks(checks);
        }

        if (dates == null) {
            dates = new ArrayList<String>();
            BeanDeliverBO.getInstance().setEcgDates(dates);
        }

        familyId = CacheManager.getString("FAMILY_ID", "");
        showLoadingDialog();
        getData(startPage, pageSize);
    }

    private void getData(final int page, final int size) {

        // Without a network no request is made; the dialog closes and the list stays empty.
        if (Utils.isNetworkAvailable(mContext, true)) {
            //  获取心电数据集
            HttpUtils.getInstance().getEcgValues(new HttpCallBack<EcgPointEntyResult>() {
                @Override
                public void onSuccess(EcgPointEntyResult data) {
                    reportList(data.getData());
                    dismissLoadingDialog();
                }
            }, familyId, null, null,page,size);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Replaces the data source for item clicks, then marks the previously selected ids in the new
     * rows.
     */
    private void reportList(final List<EcgPointEntyBO> items) {
        dismissLoadingDialog();
        this.items = items;
        adapter.setData(items);
        adapter.setCheck(checks);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout: {
                this.finish();
                break;
            }
            case R.id.right_layout: {
                // Writes both lists back to the singleton before returning the report result code
                // to the question screen.
                BeanDeliverBO.getInstance().setEcgChecks(checks);
                BeanDeliverBO.getInstance().setEcgDates(dates);
                setResult(FirstQuestionActivity.GET_REPORT_CODE);
                this.finish();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecgreport;
    }
}
