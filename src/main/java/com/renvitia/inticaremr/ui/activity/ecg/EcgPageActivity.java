/*
 * Shows one of two tabs, chosen by a radio group: a paged list of ECG records and a weekly
 * abnormal-statistics panel. initialized reads the family id and then loads page 1 of the records
 * and the statistics. getRecords rebuilds the shared records list from local offline rows on page
 * 1 and appends server pages after them. updateRecords hands the list to the adapter and sets
 * which views are visible. The week toggle works out a new date range from day offsets and fetches
 * the statistics again. Starting a measurement depends on the Bluetooth connection state, and a
 * tapped row opens its report either by server id or by its stored JSON.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgAbnormalBO;
import com.renvitia.inticaremr.bean.EcgAbnormalStatisticsBO;
import com.renvitia.inticaremr.bean.EcgPointEntyBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EventError;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.EcgAbnormalStatisticsResult;
import com.renvitia.inticaremr.result.EcgPointEntyResult;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;
import com.renvitia.inticaremr.ui.adapter.EcgAbnormalAdapter;
import com.renvitia.inticaremr.ui.adapter.EcgMoreAdapter;
import com.renvitia.inticaremr.ui.view.EcgMeasureAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 心电首页
 * ECG hub: start a measurement, the list of past ECG records (server pages, preceded by the records
 * measured offline and not uploaded yet) and the abnormal statistics of this or last week. A
 * record opens EcgReportActivity.
 */
public class EcgPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only to tag the log line when reading the local database fails.
     */
    private static final String TAG = EcgPageActivity.class.getSimpleName();

    private RadioGroup ecg_radio_group;
    private RefreshSwipeMenuListView list_ecg_more;
    private View ll_noHistory, ll_ecg_statistics;
    private TextView tv_this_week, tv_last_week, tv_ecg_period, tv_ecg_total, tv_ecg_abnormal;
    private ListView lv_ecg_abnormal;
    private TextView tv_abnormal_empty;

    private EcgMoreAdapter recordAdapter;
    private EcgAbnormalAdapter abnormalAdapter;
    /**
     * Local offline rows come first, then server pages appended in request order. The same list is
     * handed to the record adapter.
     */
    private final List<EcgPointEntyBO> records = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Read from the cache in initialized, with "" as the default. It is sent with both server
     * requests and used to filter local rows.
     */
    private String familyId;

    /**
     * 1-based page of the server list; refresh goes back to 1, load-more advances it.
     */
    private int page = 1;
    private final int pageSize = 10;
    /**
     * true: statistics of last week; false: of this week (Monday to today).
     */
    private boolean isLastWeek = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_page;
    }

    @Override
    protected void setupViews() {
        ecg_radio_group = getView(R.id.ecg_radio_group);
        list_ecg_more = getView(R.id.list_ecg_more);
        ll_noHistory = getView(R.id.ll_noHistory);
        ll_ecg_statistics = getView(R.id.ll_ecg_statistics);
        tv_this_week = getView(R.id.tv_this_week);
        tv_last_week = getView(R.id.tv_last_week);
        tv_ecg_period = getView(R.id.tv_ecg_period);
        tv_ecg_total = getView(R.id.tv_ecg_total);
        tv_ecg_abnormal = getView(R.id.tv_ecg_abnormal);
        lv_ecg_abnormal = getView(R.id.lv_ecg_abnormal);
        tv_abnormal_empty = getView(R.id.tv_abnormal_empty);

        recordAdapter = new EcgMoreAdapter(mContext);
        list_ecg_more.setAdapter(recordAdapter);
        abnormalAdapter = new EcgAbnormalAdapter(mContext);
        lv_ecg_abnormal.setAdapter(abnormalAdapter);

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.tv_start_measure).setOnClickListener(this);
        tv_this_week.setOnClickListener(this);
        tv_last_week.setOnClickListener(this);

        ecg_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the record button shows the list; any other checked id shows the statistics
                // panel.
                showRecords(checkedId == R.id.ecg_radio_record);
            }
        });

        list_ecg_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a refresh header, so the row is looked up through the list.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof EcgPointEntyBO) {
                    toReport((EcgPointEntyBO) item);
                }
            }
        });
        list_ecg_more.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always rebuilds from page 1, which also reloads the local rows.
                getRecords(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page, but page itself advances only when that page returns
                // data.
                getRecords(page + 1);
            }
        });
    }

    @Override
    protected void initialized() {
        // Read before the first requests, because getRecords and getStatistics both send it.
        familyId = CacheManager.getString("FAMILY_ID", "");
        showLoadingDialog();
        getRecords(1);
        getStatistics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                startActivity(EcgHelpActivity.class);
                break;
            case R.id.tv_start_measure:
                startMeasure();
                break;
            case R.id.tv_this_week:
                setWeek(false);
                break;
            case R.id.tv_last_week:
                setWeek(true);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter hides the field, so the list contents are reached through this.records.
     */
    private void showRecords(boolean records) {
        ll_ecg_statistics.setVisibility(records ? View.GONE : View.VISIBLE);
        // On the record tab, an empty list shows the no-history view instead of the list.
        if (records) {
            boolean empty = this.records.isEmpty();
            list_ecg_more.setVisibility(empty ? View.GONE : View.VISIBLE);
            ll_noHistory.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            list_ecg_more.setVisibility(View.GONE);
            ll_noHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as DeviceTypeActivity: a connected device starts the measurement (after the
     * 30-second hint dialog); without a bound device the device screen opens; a bound but
     * disconnected device only gets a toast.
     */
    private void startMeasure() {
        if (BlueManager.instance().isDeviceConnected()) {
            EcgMeasureAlertDialog dialog = new EcgMeasureAlertDialog(this);
            // When the dialog is not shown, the measurement starts at once; otherwise only the
            // continue choice starts it.
            if (dialog.couldShow()) {
                dialog.show();
                dialog.setListener(choice -> {
                    if (choice == EcgMeasureAlertDialog.TYPE_CONTINUE) {
                        toMeasure();
                    }
                });
            } else {
                toMeasure();
            }
        } else if (TextUtils.isEmpty(Global.device.getAddress())) {
            startActivity(DeviceSettingActivity.class);
        } else {
            Utils.showToast(getApplicationContext(), R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
        }
    }

    /**
     * EcgMeasureActivity opens a new ECG page when it stops, so this one closes.
     */
    private void toMeasure() {
        startActivity(EcgMeasureActivity.class);
        finish();
    }

    /**
     * Saved record: server records by "EcgId", offline ones by their stored report JSON.
     */
    private void toReport(EcgPointEntyBO record) {
        Intent intent = new Intent(this, EcgReportActivity.class);
        // A non-empty offline content marks a row built by localRecords; server rows leave it
        // empty.
        if (!TextUtils.isEmpty(record.getOfflineEcgContent())) {
            intent.putExtra("isOfflineData", true);
            intent.putExtra("EcgContent", record.getOfflineEcgContent());
        } else {
            intent.putExtra("EcgId", record.getEcgId());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * requestPage 1 replaces the list, and any other value appends to it. Offline, only page 1 is
     * rebuilt from local rows; a load-more just stops the spinner.
     */
    private void getRecords(final int requestPage) {
        if (!Utils.isNetworkAvailable(mContext, true)) {
            // Offline only the local records can be shown.
            if (requestPage == 1) {
                records.clear();
                records.addAll(localRecords());
                page = 1;
                updateRecords();
            }
            dismissLoadingDialog();
            list_ecg_more.complete();
            return;
        }
        HttpUtils.getInstance().getEcgValues(new HttpCallBack<EcgPointEntyResult>() {
            @Override
            public void onSuccess(EcgPointEntyResult result) {
                // The old list is cleared only once the response arrives, so it stays on screen
                // during the request.
                if (requestPage == 1) {
                    records.clear();
                    records.addAll(localRecords());
                }
                List<EcgPointEntyBO> data = result.getData();
                if (data != null && !data.isEmpty()) {
                    records.addAll(data);
                    // Example: page is 2 and load-more asks for 3. An empty reply shows the toast
                    // and leaves page at 2, so the next load-more asks for 3 again.
                    page = requestPage;
                } else if (requestPage == 1) {
                    // An empty first page still leaves the local rows, or shows the no-history
                    // view if there are none.
                    page = 1;
                } else {
                    Utils.showToast(mContext, "没有更多记录了", Toast.LENGTH_SHORT);
                }
                updateRecords();
                dismissLoadingDialog();
                // Stops the list's refresh or load-more indicator on every path out of a request.
                list_ecg_more.complete();
            }
        }, familyId, null, null, requestPage, pageSize);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HttpError(EventError item) {
        super.HttpError(item);
        // A failed request also ends the list's refresh or load-more state, so its indicator does
        // not keep spinning.
        list_ecg_more.complete();
    }

    private void updateRecords() {
        recordAdapter.setData(records);
        // Also runs when no button is checked (id -1), in which case the record view is shown.
        showRecords(ecg_radio_group.getCheckedRadioButtonId() != R.id.ecg_radio_statistics);
    }

    /**
     * Records measured while offline and still waiting in the local database for upload
     * (UploadUtil), newest first, as list rows carrying their report JSON.
     */
    private List<EcgPointEntyBO> localRecords() {
        // Every failure path returns this empty list, so callers never receive null.
        List<EcgPointEntyBO> local = new ArrayList<>();
        List<ElectrocardioDB> rows;
        try {
            rows = DButils.getInstance().selectEcg();
        } catch (RuntimeException e) {
            HiLog.e(TAG, "读取本地心电记录失败：" + e.getMessage());
            return local;
        }
        if (rows == null) {
            return local;
        }
        // The rows are copied before sorting so the list returned by selectEcg is left in its
        // original order.
        List<ElectrocardioDB> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<ElectrocardioDB>() {
            @Override
            public int compare(ElectrocardioDB a, ElectrocardioDB b) {
                // Larger id first: ids 3, 7, 5 sort to 7, 5, 3.
                return Long.compare(b.getId(), a.getId());
            }
        });
        for (ElectrocardioDB row : sorted) {
            ElectrocardioBO ecg;
            try {
                ecg = gson.fromJson(row.getEcgContent(), ElectrocardioBO.class);
            } catch (RuntimeException e) {
                // A row whose JSON does not parse is skipped rather than failing the whole list.
                continue;
            }
            // EcgMoreAdapter splits the time into date and clock at the space.
            if (ecg == null || TextUtils.isEmpty(ecg.getBeginTime()) || !ecg.getBeginTime().contains(" ")) {
                continue;
            }
            // A row is dropped only when both family ids are set and differ; an empty id on either
            // side keeps it.
            if (!TextUtils.isEmpty(familyId) && !TextUtils.isEmpty(ecg.getFamilyId())
                    && !familyId.equals(ecg.getFamilyId())) {
                continue;
            }
            EcgPointEntyBO item = new EcgPointEntyBO();
            // The date is the text before the first space of the begin time; the time keeps the
            // full string.
            item.setDate(ecg.getBeginTime().split(" ")[0]);
            item.setTime(ecg.getBeginTime());
            item.setAverageHr(ecg.getAverageHr());
            // The abnormal count is the number of disease entries, or 0 when there are none.
            item.setAbnormal(ecg.getEcgDisease() != null ? ecg.getEcgDisease().size() : 0);
            // Keeping the raw JSON lets toReport open this row without a server id.
            item.setOfflineEcgContent(row.getEcgContent());
            local.add(item);
        }
        return local;
    }

    private void setWeek(boolean last) {
        isLastWeek = last;
        // The selected week label gets the highlighted pair of colours, and the other label gets
        // the plain pair.
        tv_this_week.setBackgroundColor(last ? 0xFFF5F5F5 : 0xFFDCEBFF);
        tv_this_week.setTextColor(last ? 0xFF666666 : 0xFF1A4F8B);
        tv_last_week.setBackgroundColor(last ? 0xFFDCEBFF : 0xFFF5F5F5);
        tv_last_week.setTextColor(last ? 0xFF1A4F8B : 0xFF666666);
        getStatistics();
    }

    private void getStatistics() {
        // Day offsets of Monday this week to today, or Monday to Sunday of last week.
        int start = isLastWeek ? -getDayOfWeek() - 7 : -getDayOfWeek();
        int end = isLastWeek ? -getDayOfWeek() - 1 : 0;
        final String startDate = Utils.getSpecificDate(start);
        final String endDate = Utils.getSpecificDate(end);
        tv_ecg_period.setText(startDate + " ~ " + endDate);
        // With no network, the panel shows zero counts and the empty hint instead of old figures.
        if (!Utils.isNetworkAvailable(mContext, false)) {
            setStatistics(null);
            return;
        }
        HttpUtils.getInstance().getEcgStatistics(new HttpCallBack<EcgAbnormalStatisticsResult>() {
            @Override
            public void onSuccess(EcgAbnormalStatisticsResult result) {
                setStatistics(result.getData());
            }
        }, familyId, startDate, endDate);
    }

    private void setStatistics(EcgAbnormalStatisticsBO statistics) {
        // Starts empty, so a null result or a missing disease list shows the empty hint and hides
        // the list.
        List<EcgAbnormalBO> disease = new ArrayList<>();
        if (statistics != null) {
            tv_ecg_total.setText(String.valueOf(statistics.getTotal()));
            tv_ecg_abnormal.setText(String.valueOf(statistics.getAbnormal()));
            if (statistics.getDisease() != null) {
                disease.addAll(statistics.getDisease());
            }
        } else {
            tv_ecg_total.setText("0");
            tv_ecg_abnormal.setText("0");
        }
        abnormalAdapter.setData(disease);
        lv_ecg_abnormal.setVisibility(disease.isEmpty() ? View.GONE : View.VISIBLE);
        tv_abnormal_empty.setVisibility(disease.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Days from this week's Monday to today: Monday 0 ... Sunday 6.
     */
    private int getDayOfWeek() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2, so Monday gives 0 and Saturday 5, while Sunday
        // is mapped to 6 to end the week.
        return dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
    }
}
