/*
 * Shows the host's sport records of one type as a paged list with pull-to-refresh and load-more,
 * and each row opens its test result. initData creates items, reads the family id and type, then
 * requests page 1. Refresh clears items and resets page to 1, while load-more advances page. Each
 * response is appended to items, then the adapter is given the list and the list's loading state
 * is ended.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.SportRecordsResult;
import com.renvitia.inticaremr.ui.adapter.AssessListAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AssessListFragment extends Fragment {

    public boolean flag = false;
    String selectBeginDate, selectEndDate;
    List<SportRecordsBO> items;
    RefreshSwipeMenuListView assess_listview;
    AssessListAdapter adapter;
    View view;
    private String familyId;
    LinearLayout layout_sport_null;

    /**
     * page counts from 1; each request asks for pageSize records.
     */
    int page = 1, pageSize = 10;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_assesslist, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        layout_sport_null = (LinearLayout) view
                .findViewById(R.id.layout_sport_null);
        assess_listview = (RefreshSwipeMenuListView) view
                .findViewById(R.id.assess_listview);
        adapter = new AssessListAdapter(getActivity());
        assess_listview.setAdapter(adapter);
        assess_listview.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request lets the new page 1 replace the old rows instead of
                // following them.
                items.clear();
                page = 1;
                getData(page, pageSize);
            }

            @Override
            public void onLoadMore() {
                // The next page's records are appended after the existing items by getData.
                page++;
                getData(page, pageSize);
            }
        });
        assess_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TestResultActivity.class);
                // The click position is shifted down by one to index items.
                intent.putExtra("sportId", items.get(position - 1).getSportId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        items = new ArrayList<SportRecordsBO>();
        familyId = CacheManager.getString("FAMILY_ID", "");
        // The cast requires the host activity to be a WeekAssessActivity.
        type = ((WeekAssessActivity) getActivity()).type;
        getData(page, pageSize);
    }

    /**
     * The parameters shadow the page fields, and callers pass those fields; the begin and end
     * dates are sent as they stand.
     */
    private void getData(int page, int pageSize) {
        HttpUtils.getInstance().getSportRecords(new HttpCallBack<SportRecordsResult>() {
            @Override
            public void onSuccess(SportRecordsResult result) {
                items.addAll(result.getData());
                adapter.setData(items);
                // complete() ends the list's refresh or load-more indicator once the adapter holds
                // the new data.
                assess_listview.complete();
            }
        }, familyId, page, pageSize, selectBeginDate, selectEndDate, type);
    }

}
