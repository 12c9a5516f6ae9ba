/*
 * Shows the current week's sport records, from Monday through today, in a list under a summary
 * header, with the newest day first. initData builds the week's date strings, and getData requests
 * the records for that range plus the header totals. sportRecordsCallback then groups the records
 * by date, adds a placeholder for any date without a record, reverses the list and hands it to the
 * adapter. items and dates are shared by these steps and the click listener, so initView must run
 * before initData because it creates items. The host must be a WeekAssessActivity, whose type
 * field selects the kind of record shown.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.MainEntyResult;
import com.renvitia.inticaremr.result.SportRecordsResult;
import com.renvitia.inticaremr.ui.adapter.AssessAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AssessFragment extends Fragment implements View.OnClickListener {

    View view;
    AssessAdapter adapter;
    ListView assess_week_list;
    List<SportRecordsBO> items;
    List<String> dates;
    TextView headerTv;
    View headerView;
    String familyId;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_assess, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        final String tag = getTag();
        assess_week_list = (ListView) view.findViewById(R.id.assess_week_list);
        adapter = new AssessAdapter(getActivity(), 0);
        assess_week_list.setAdapter(adapter);
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_assess_header, null);

        qualified_days = (TextView) headerView
                .findViewById(R.id.qualified_days);
        plansport_days = (TextView) headerView
                .findViewById(R.id.plansport_days);

        headerView.findViewById(R.id.assess_test_all).setOnClickListener(
                this);
        headerTv = (TextView) headerView.findViewById(R.id.header_tv);

        // The header is added as unselectable, so it takes list position 0 and every record row
        // sits one position above its index in items.
        assess_week_list.addHeaderView(headerView, null, false);
        assess_week_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so position - 1 indexes items; a placeholder day has
                // no sportId and shows a rest toast instead of opening a result.
                if (items.get(position - 1).getSportId() != null) {
                    Intent intent = new Intent(getActivity(), TestResultActivity.class);
                    // The fragment's tag is parsed as an integer, so the fragment must be added
                    // with a numeric tag.
                    intent.putExtra("tag", Integer.valueOf(tag));
                    intent.putExtra("sportId", items.get(position - 1).getSportId());
                    startActivity(intent);
                } else {
                    Utils.showToast(getActivity(), R.string.text_sport_assess_rest, Toast.LENGTH_SHORT);
                }
            }
        });
        // items is created here rather than in initData because initData clears it before filling
        // it.
        items = new ArrayList<SportRecordsBO>();

    }

    private void initData() {
        // The cast requires the host activity to be a WeekAssessActivity.
        type = ((WeekAssessActivity) getActivity()).type;
        if (dates == null) {
            dates = new ArrayList<String>();
        }
        // Both lists are cleared so a repeat call rebuilds the week rather than appending to it.
        dates.clear();
        items.clear();
        // Offsets run from 1 - dayOfWeek up to 0. On a Wednesday dayOfWeek is 3, giving -2, -1 and
        // 0, so dates holds Monday, Tuesday and today in that order.
        for (int i = 0; i < getDayOfWeek(); i++) {
            dates.add(Utils.getSpecificDate(i - getDayOfWeek() + 1));
        }
        getData();
    }

    private int getDayOfWeek() {

        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7; for example Saturday 7
        // becomes 6 and Sunday 1 becomes 7.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day != 1) {
            return day - 1;
        }
        return 7;
    }

    TextView qualified_days, plansport_days;

    private void getData() {

        familyId = CacheManager.getString("FAMILY_ID", "");
        // When no network is reported, both requests are skipped and the list and header stay as
        // they were.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // Requests page 1 with size 0 for the range from the week's first day to today, using
            // the host's type.
            HttpUtils.getInstance().getSportRecords(sportRecordsCallback,
                    familyId, 1, 0,
                    Utils.getSpecificDate(1 - getDayOfWeek()),
                    Utils.getSpecificDate(0), type);
            HttpUtils.getInstance().getMainInfo(new HttpCallBack<MainEntyResult>() {
                @Override
                public void onSuccess(MainEntyResult result) {
                    // Together the two views read like "3/5": the qualified count, then "/" and
                    // the planned days.
                    qualified_days.setText(result.getData().getWeekSportStandard() + "");
                    plansport_days.setText("/" + result.getData().getPlanSportDay());
                }
            }, familyId, type);
        }
    }

    HttpCallBack<SportRecordsResult> sportRecordsCallback = new HttpCallBack<SportRecordsResult>() {
        @Override
        public void onSuccess(SportRecordsResult result) {
            // len holds items.size() before each date is scanned. If no record matched that date,
            // the size is unchanged and a placeholder carrying only a midnight begin time is
            // added, so every day of the week gets at least one row.
            int len = 0;
            for (String date : dates) {
                for (SportRecordsBO sportRecord : result.getData()) {
                    // Compares the first ten characters of beginTime with the date string, so
                    // every beginTime must be at least ten characters long.
                    if (sportRecord.getBeginTime().substring(0, 10).equals(date)) {
                        items.add(sportRecord);
                    }
                }
                if (len == items.size()) {
                    SportRecordsBO sportRecordsBO = new SportRecordsBO();
                    sportRecordsBO.setBeginTime(date + " 00:00:00");
                    items.add(sportRecordsBO);
                }
                len = items.size();
            }
            // dates runs from oldest to newest, so reversing puts today at the top; records within
            // one day also end up in the reverse of their server order.
            Collections.reverse(items);
            adapter.setData(items);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assess_test_all:
                Intent intent = new Intent(getActivity(), AssessActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
