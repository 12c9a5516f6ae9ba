/*
 * Lists the user's sport records page by page. initialized reads the type extra and the family id,
 * then requests page 1. Each response is appended to items and handed to AssessAdapter, and
 * pulling up loads the next page with the current date filter. The search button checks the date
 * range, clears items and restarts from page 1. Tapping a row opens TestResultActivity with that
 * record's sportId, and scrolling switches a pinned year label.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.SportRecordsResult;
import com.renvitia.inticaremr.ui.adapter.AssessAdapter;
import com.renvitia.inticaremr.ui.view.RefreshListView;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AssessActivity extends BaseActivity implements View.OnClickListener {
    AssessAdapter adapter;
    /**
     * page holds the last requested page. onLoadMore raises it before requesting, and search
     * resets it to 1. pageSize stays at 10.
     */
    private int page = 1, pageSize = 10;
    private String familyId;
    /**
     * Records accumulated across all loaded pages. The same list is passed to the adapter on every
     * setData.
     */
    List<SportRecordsBO> items;
    RefreshListView assess_list_all;
    TextView title_tv, tv_year;
    private LinearLayout ll_noHistory;
    /**
     * Their text is sent as the date filter on each load-more and search request. onClick fills
     * them from the date picker.
     */
    private TextView hrv_more_start, hrv_more_end;
    private ImageView more_search_hrv;
    /**
     * Read from the "type" extra, defaulting to 0, and sent with every request.
     */
    private int type;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_assess;
    }

    @Override
    protected void setupViews() {

        ll_noHistory = (LinearLayout) getView(R.id.ll_noHistory);
        hrv_more_start = (TextView) getView(R.id.hrv_more_start);
        hrv_more_end = (TextView) getView(R.id.hrv_more_end);
        hrv_more_start.setOnClickListener(this);
        hrv_more_end.setOnClickListener(this);
        more_search_hrv = (ImageView) getView(R.id.more_search_hrv);
        more_search_hrv.setOnClickListener(this);
        title_tv = (TextView) getView(R.id.title_tv);
        tv_year = (TextView) getView(R.id.tv_year);
        title_tv.setText("运动记录");
        assess_list_all = (RefreshListView) getView(R.id.assess_list_all);
        adapter = new AssessAdapter(this, 1);
        assess_list_all.setAdapter(adapter);
        assess_list_all.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only ends the refresh state. No data is reloaded.
                assess_list_all.complete();
            }

            @Override
            public void onLoadMore() {
                // When either date is empty, the range is not checked and both texts are sent as
                // they are.
                page++;
                if (TextUtils.isEmpty(hrv_more_start.getText()) || TextUtils.isEmpty(hrv_more_end.getText())) {
                    getData(page, pageSize, hrv_more_start.getText().toString(), hrv_more_end.getText().toString());
                } else {
                    // A negative compareDates result is treated as an end date before the start
                    // date: a toast is shown and no request is sent.
                    if (Utils.compareDates(hrv_more_start.getText().toString(), hrv_more_end.getText().toString()) < 0) {
                        Utils.showToast(mContext,R.string.calendar_endtime_error,0);
                        return;
                    }
                    getData(page, pageSize, hrv_more_start.getText().toString(), hrv_more_end.getText().toString());

                }
            }
        });
        assess_list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position is shifted down by one to index items, because the list counts
                // one row ahead of the first record. Records without a sportId show a toast
                // instead of opening results.
                if (items.get(i-1).getSportId() != null) {
                    Intent intent = new Intent(mContext, TestResultActivity.class);
                    intent.putExtra("sportId", items.get(i-1).getSportId());
                    startActivity(intent);
                } else {
                    Utils.showToast(mContext,R.string.text_sport_assess_rest,0);
                }
            }
        });
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        assess_list_all.setOnScrollListener(new RefreshSwipeMenuListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                // i is the first visible list position. When i - 1 matches one of the adapter's
                // stored positions, the pinned label shows that year and the row's own year label
                // is hidden. When i itself matches, the label shows the following year instead, or
                // is hidden for the 2019 position.
                if (i - 1 == adapter.p19) {
                    tv_year.setVisibility(View.VISIBLE);
                    tv_year.setText("2019年");
                    View v = adapter.getView(i, null, null);
                    v.findViewById(R.id.tv_year).setVisibility(View.INVISIBLE);
                } else if (i - 1 == adapter.p18) {
                    tv_year.setVisibility(View.VISIBLE);
                    tv_year.setText("2018年");
                    View v = adapter.getView(i, null, null);
                    v.findViewById(R.id.tv_year).setVisibility(View.INVISIBLE);
                } else if (i - 1 == adapter.p17) {
                    tv_year.setVisibility(View.VISIBLE);
                    tv_year.setText("2017年");
                    View v = adapter.getView(i, null, null);
                    v.findViewById(R.id.tv_year).setVisibility(View.INVISIBLE);
                } else if (i - 1 == adapter.p16) {
                    tv_year.setVisibility(View.VISIBLE);
                    tv_year.setText("2016年");
                    View v = adapter.getView(i, null, null);
                    v.findViewById(R.id.tv_year).setVisibility(View.INVISIBLE);
                } else if (i == adapter.p19) {
                    tv_year.setVisibility(View.GONE);
                } else if (i == adapter.p18) {
                    tv_year.setText("2019年");
                } else if (i == adapter.p17) {
                    tv_year.setText("2018年");
                } else if (i == adapter.p16) {
                    tv_year.setText("2017年");
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
    }

    @Override
    protected void initialized() {
        // Both values read here are fixed for every later request, including load-more and search.
        type = getIntent().getIntExtra("type", 0);
        familyId = CacheManager.getString("FAMILY_ID", "");
        items = new ArrayList<>();
        // The dialog is dismissed in onSuccess, except when a later page comes back empty, because
        // that branch returns early.
        showLoadingDialog();
        getData(page, pageSize, null, null);
    }

    /**
     * page is captured as a parameter, so the callback tests the page that was actually requested.
     * On page 1, an empty result shows the no-history view and hides the list. On a later page, an
     * empty result shows a no-more-records toast. Any non-empty result is appended and the list is
     * completed.
     */
    public void getData(final int page, final int pageSize, String start, String end) {
        HttpCallBack<SportRecordsResult> sportRecordsCallBack = new HttpCallBack<SportRecordsResult>() {
            @Override
            public void onSuccess(SportRecordsResult sportRecordsResult) {
                if (page == 1) {
                    if (sportRecordsResult.getData().size() == 0) {
                        ll_noHistory.setVisibility(View.VISIBLE);
                        assess_list_all.setVisibility(View.GONE);
                    } else {
                        ll_noHistory.setVisibility(View.GONE);
                        assess_list_all.setVisibility(View.VISIBLE);
                        items.addAll(sportRecordsResult.getData());
                        adapter.setData(items);
                        assess_list_all.complete();
                    }
                } else {
                    if (sportRecordsResult.getData().size() == 0) {
                        Utils.showToast(mContext,R.string.str_no_more_records,0);
                        assess_list_all.complete();
                        return;
                    } else {
                        ll_noHistory.setVisibility(View.GONE);
                        assess_list_all.setVisibility(View.VISIBLE);
                        items.addAll(sportRecordsResult.getData());
                        adapter.setData(items);
                        assess_list_all.complete();
                    }
                }
                dismissLoadingDialog();
            }
        };
        // start and end are null on the first load. After that they carry the date field texts,
        // which may be empty.
        HttpUtils.getInstance().getSportRecords(sportRecordsCallBack, familyId, page, pageSize, start,end,type);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hrv_more_start:
                // The picker opens at the field's current text, and the chosen date is written
                // back into that field.
                ChoseDateUtils.getInstance(mContext).setChoseDate(hrv_more_start.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String data) {
                        hrv_more_start.setText(data);
                    }
                });
                break;
            case R.id.hrv_more_end:
                ChoseDateUtils.getInstance(mContext).setChoseDate(hrv_more_end.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String data) {
                        hrv_more_end.setText(data);
                    }
                });
                break;
            case R.id.more_search_hrv:
                // The range is checked only when both dates are set. A valid search clears items,
                // refreshes the adapter, resets page to 1 and reloads.
                if (!TextUtils.isEmpty(hrv_more_start.getText()) && !TextUtils.isEmpty(hrv_more_end.getText()) && Utils.compareDates(hrv_more_start.getText().toString(), hrv_more_end.getText().toString()) < 0) {
                    Utils.showToast(mContext,R.string.calendar_endtime_error,0);
                    return;
                }
                items.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                showLoadingDialog();
                getData(page, pageSize, hrv_more_start.getText().toString(), hrv_more_end.getText().toString());
                break;
        }
    }
}
