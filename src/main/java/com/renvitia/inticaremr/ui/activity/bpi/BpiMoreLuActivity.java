/*
 * Shows a paged, date-filtered history of blood-pressure records for the family id read from
 * CacheManager. getData asks the server for one page with the current begin and end dates.
 * listRecords appends that page to the shared lists, labels only the first record of each run of
 * equal dates with the date, and switches between the list and the empty view. Pull-to-refresh and
 * a new search clear lists and restart at page 1, while load-more increments page. Tapping a row
 * hands the record to BpiReportActivity through the BeanDeliverBO singleton, and onDestroy clears
 * it.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EventError;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.BpiRecordResult;
import com.renvitia.inticaremr.ui.adapter.BpiMoreAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BpiMoreLuActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes that onActivityResult matches to decide which date field receives the returned
     * "date_choose" value.
     */
    private final int CHOOSE_BEGIN_DATE = 1;
    private final int CHOOSE_END_DATE = 2;

    TextView more_start;
    TextView more_end;

    String[] months;
    String[] days;
    String[] weeks;
    /**
     * Null until the user picks a date; both are passed unchanged to getBloodpressureValue in
     * getData.
     */
    private String selectBeginDate;
    private String selectEndDate;
    TextView textView;
    RelativeLayout rl_timeselect_bpi;
    RefreshSwipeMenuListView list_ecg_more;
    LinearLayout ll_noHistory;
    BpiMoreAdapter bpiAdapter;

    /**
     * Records from every page loaded so far; created in initialized, cleared on refresh and
     * search, and handed to the adapter.
     */
    List<BpiRecordBO>lists;
    private String familyId;
    BpiRecordBO bpiRecordfirst;//可跳转到详情使用
    @Override
    protected void setupViews() {
        getIntent();
        rl_timeselect_bpi = (RelativeLayout) getView(R.id.rl_timeselect_bpi);
        list_ecg_more = (RefreshSwipeMenuListView) getView(R.id.list_ecg_more);
        ll_noHistory = (LinearLayout) getView(R.id.ll_noHistory);
        // The list starts visible and the empty view hidden; listRecords switches them once data
        // or an empty result arrives.
        list_ecg_more.setVisibility(View.VISIBLE);
        ll_noHistory.setVisibility(View.GONE);
        getView(R.id.left_layout).setOnClickListener(this);
        textView = (TextView) getView(R.id.tv_header_title);
        textView.setText(getResources().getString(R.string.specified_record_detail_bpi));
        more_start = (TextView) getView(R.id.more_start);
        more_end = (TextView) getView(R.id.more_end);
        more_start.setOnClickListener(this);
        more_end.setOnClickListener(this);
        getView(R.id.more_search).setOnClickListener(this);
        bpiAdapter = new BpiMoreAdapter(mContext);
        list_ecg_more.setAdapter(bpiAdapter);
        list_ecg_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is taken from the adapter through getItemAtPosition, so the adapter
                // behind the view decides which record a position maps to.
                bpiRecordfirst = (BpiRecordBO) parent.getItemAtPosition(position);
                // The record goes through the BeanDeliverBO singleton rather than the Intent;
                // onDestroy sets it back to null.
                BeanDeliverBO.getInstance().setBpiRecord(bpiRecordfirst);
                startActivity(BpiReportActivity.class);
            }
        });

        list_ecg_more.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request means the list is rebuilt from page 1 only, since
                // listRecords appends to whatever lists holds.
                lists.clear();
                page=1;
                getData(page,pageSize);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so it stays advanced even if the
                // request fails or returns nothing; without network nothing is sent or advanced.
                if (!Utils.isNetworkAvailable(mContext, true)) {
                    list_ecg_more.complete();
                    return;
                }
                page++;
                getData(page,pageSize);
            }
        });
    }

    private void initData() {
        // An empty string is used when no family id is cached, and that value is sent with every
        // request.
        familyId = CacheManager.getString("FAMILY_ID","");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the record stored on item click so the shared singleton does not keep it after
        // this screen closes.
        BeanDeliverBO.getInstance().setBpiRecord(null);
    }

    /**
     * Paging starts at 1, and refresh and search reset it to 1; pageSize fixes how many records
     * each request asks for.
     */
    int page=1;
    int pageSize=10;
    /**
     * Merges a server page into lists and refreshes the views; a null or empty page leaves lists
     * and the adapter unchanged and only shows the no-more toast.
     */
    private void listRecords(List<BpiRecordBO>data){
        if(data!=null&&data.size()>0){
            lists.addAll(data);
        }
        // Labels are recomputed over the whole list each time, not just the new page, so a date
        // run that spans two pages still shows its date once. Example: dates A, A, B get labels A,
        // " ", B.
        String valueold="";
        for (int i = 0; i < lists.size(); i++) {
            if(lists.get(i).getDate().equals(valueold)){
                lists.get(i).setDatafirst(" ");
            }else{
                valueold=lists.get(i).getDate();
                lists.get(i).setDatafirst(lists.get(i).getDate());
            }
        }
        // Visibility follows the accumulated list, so an empty later page keeps earlier rows on
        // screen.
        if (lists.size() != 0) {
            list_ecg_more.setVisibility(View.VISIBLE);
            ll_noHistory.setVisibility(View.GONE);
        } else {
            list_ecg_more.setVisibility(View.GONE);
            ll_noHistory.setVisibility(View.VISIBLE);
        }
        if(data!=null&&data.size()>0){
            bpiAdapter.setData(lists);
        }else{
            Utils.showToast(mContext, getResources().getString(R.string.text_nomore), 0);
        }
        // Ends the refresh or load-more indicator whether or not data arrived.
        list_ecg_more.complete();
    }

    @Override
    protected void initialized() {
        // lists must exist before the first getData, because listRecords and the refresh listeners
        // read it.
        lists = new ArrayList<>();
        months = getResources().getStringArray(R.array.Chinese_month);
        days = getResources().getStringArray(R.array.Chinese_day);
        weeks = getResources().getStringArray(R.array.Chinese_week);
        initData();
        showLoadingDialog();
        // The first load runs before any date is picked, so both date bounds are still null.
        getData(page,pageSize);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.left_layout:
                finish();
                break;
            //日期选择
            case R.id.more_start:
                // The picker opens on the date currently shown in the field; the choice is only
                // stored and displayed, and no request is made until more_search is tapped.
                ChoseDateUtils.getInstance(mContext).setChoseDate(more_start.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String data) {
                        selectBeginDate = data;
                        more_start.setText(selectBeginDate);
                    }
                });
                break;
            case R.id.more_end:
                ChoseDateUtils.getInstance(mContext).setChoseDate(more_end.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String data) {
                        selectEndDate = data;
                        more_end.setText(selectEndDate);
                    }
                });
                break;
            //选择日期后查询
            case R.id.more_search:
                // The range is checked only when both dates are set; a negative compareDates
                // result is treated as an invalid range and stops the search with the end-time
                // error. With either date missing, the search goes ahead with that bound null.
                if(!TextUtils.isEmpty(selectBeginDate)&&!TextUtils.isEmpty(selectEndDate)&&Utils.compareDates(selectBeginDate,selectEndDate)<0){
                    Utils.showToast(mContext,R.string.calendar_endtime_error,0);
                    return;
                }
                showLoadingDialog();
                // A search restarts paging, so old results are dropped before page 1 is requested.
                lists.clear();
                page=1;
                getData(page,pageSize);
                break;
        }
    }

    /**
     * 接收返回的日期并显示
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned Intent's extras are read only when resultCode is RESULT_OK.
        switch (requestCode) {
            case CHOOSE_BEGIN_DATE:
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    selectBeginDate = bundle.getString("date_choose");
                    more_start.setText(selectBeginDate);
                }
                break;
            case CHOOSE_END_DATE:
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    selectEndDate = bundle.getString("date_choose");
                    more_end.setText(selectEndDate);
                }
                break;
        }
    }

    /**
     * Loads one page for the current familyId and date bounds. This callback handles only success,
     * handing the data to listRecords. HttpError below ends the list's refresh state when an
     * EventError arrives.
     */
    private void getData(int page, int pageSize) {
        // With no network nothing is requested, so the loading dialog and the list's refresh state
        // are ended here.
        if (Utils.isNetworkAvailable(mContext,true)) {
            HttpUtils.getInstance()
                    .getBloodpressureValue(new HttpCallBack<BpiRecordResult>() {
                        @Override
                        public void onSuccess(BpiRecordResult result) {
                            dismissLoadingDialog();
                            // result.getData() may be null or empty; listRecords handles both by
                            // showing the no-more toast.
                            listRecords(result.getData());
                        }
                    },familyId,selectBeginDate,selectEndDate,page,pageSize);
        } else {
            dismissLoadingDialog();
            list_ecg_more.complete();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HttpError(EventError item) {
        // After the base handling, stops the list's refresh indicator so a failed refresh or
        // load-more does not stay spinning.
        super.HttpError(item);
        list_ecg_more.complete();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpi_more_lu;
    }
}
