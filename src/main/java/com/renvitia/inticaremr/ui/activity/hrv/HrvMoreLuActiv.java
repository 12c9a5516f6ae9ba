/*
 * Shows a paged, pull-to-refresh list of HRV records for the cached family id, optionally filtered
 * by a begin and end date the user picks. initialized loads page 1, and refresh, load-more and the
 * search button all go through getData, whose success callback hands the page to listRecords.
 * listRecords appends to the shared lists, relabels each record's time, switches between the list
 * and the empty view, and stops the spinners. Tapping a row stores that record in BeanDeliverBO
 * and opens HrvReportActivity. Because page and lists are shared by every trigger, each reset
 * clears lists and sets page back to 1 before fetching.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EventError;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.HrvRecordResult;
import com.renvitia.inticaremr.ui.adapter.HrvMoreAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HrvMoreLuActiv extends BaseActivity implements View.OnClickListener {
	
	RefreshSwipeMenuListView list_hrv_more;
	TextView title_tv;
	TextView hrv_more_start;
	TextView hrv_more_end;
	
	private String selectBeginDate;
	private String selectEndDate;
	/**
	 * Request codes matched in onActivityResult; the pickers opened from onClick report their
	 * dates through ChoseDateUtils callbacks instead.
	 */
	private final int CHOOSE_BEGIN_DATE = 1;
	private final int CHOOSE_END_DATE = 2;
	HrvMoreAdapter adapter;
	List<HrvRecordBO> lists;
	HrvRecordBO hrvRecord;
	private String familyId;
	
	LinearLayout ll_noHistory;
	
	String months[];
	String[] days;
	String[] weeks;
	/**
	 * One-based page number; onLoadMore advances it, while refresh and search reset it to 1.
	 */
	int page = 1;
	int pageSize = 10;
    RelativeLayout rl_ecg_more_yichang;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrv_more_lu;
    }

    @Override
    protected void setupViews() {
        getIntent();
        rl_ecg_more_yichang = (RelativeLayout) getView(R.id.rl_ecg_more_yichang);
        list_hrv_more = (RefreshSwipeMenuListView) getView(R.id.list_hrv_more);
        ll_noHistory = (LinearLayout) getView(R.id.ll_noHistory);
        list_hrv_more.setVisibility(View.VISIBLE);
        ll_noHistory.setVisibility(View.GONE);
        title_tv=(TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.specified_record_detail_hrv);
        adapter = new HrvMoreAdapter(mContext);
        list_hrv_more.setAdapter(adapter);
        hrv_more_start = (TextView) getView(R.id.hrv_more_start);
        hrv_more_end = (TextView) getView(R.id.hrv_more_end);
        hrv_more_start.setOnClickListener(this);
        hrv_more_end.setOnClickListener(this);
        
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.more_search_hrv).setOnClickListener(this);
        
        list_hrv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hrvRecord = (HrvRecordBO) parent.getItemAtPosition(position);
                BeanDeliverBO.getInstance().setHrvRecord(hrvRecord);
                startActivity(HrvReportActivity.class);
            }
        });
        list_hrv_more.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the refreshed first page replace the old rows instead of
                // being appended to them.
                lists.clear();
                page = 1;
                getData(page,pageSize);
            }

            @Override
            public void onLoadMore() {
                // Without network nothing is fetched, so the page is not advanced either.
                if (!Utils.isNetworkAvailable(mContext, true)) {
                    list_hrv_more.complete();
                    return;
                }
                page ++;
                getData(page,pageSize);
            }
        });
    }

    @Override
    protected void initialized() {
        // lists must exist before the first response, because listRecords appends to it.
        lists = new ArrayList<HrvRecordBO>();
        months = getResources().getStringArray(R.array.Chinese_month);
        days = getResources().getStringArray(R.array.Chinese_day);
        weeks = getResources().getStringArray(R.array.Chinese_week);
        // Falls back to the empty default when no family id is cached, and is then sent as is.
        familyId = CacheManager.getString("FAMILY_ID","");
        showLoadingDialog();
        getData(page,pageSize);
    }

    private void listRecords(List<HrvRecordBO> recordBOS){
        if (recordBOS != null && recordBOS.size() > 0) {
            lists.addAll(recordBOS);
        }
        // Only the first record of each day keeps its date; later ones get the "00000" prefix
        String time = "";
        // Relabels the whole accumulated list on every call, not just the new page, and compares
        // each record only with the date last kept. For example, records dated A 09:00, A 08:00
        // and B 10:00 become "A 09:00", "00000 08:00" and "B 10:00". Same-day records are grouped
        // only when they are adjacent.
        for (int i = 0; i < lists.size(); i ++) {
            if (lists.get(i).getBeginTime() != null) {
                // Expects beginTime as a date and a time separated by a space; the date part is
                // what gets compared.
                if (lists.get(i).getBeginTime().split(" ")[0]
                        .equals(time)) {
                        lists.get(i).setTime("00000 " + lists.get(i)
                        .getBeginTime().split(" ")[1]);
                } else {
                        lists.get(i).setTime(lists.get(i).getBeginTime());
                        time = lists.get(i).getBeginTime().split(" ")[0];
                    }
                } else {
                    // Drops records without beginTime, and steps i back so the element that slides
                    // into this slot is not skipped.
                    lists.remove(i);
                    i --;
                }
            }
        if (lists.size() != 0) {
            list_hrv_more.setVisibility(View.VISIBLE);
            ll_noHistory.setVisibility(View.GONE);
        } else {
            list_hrv_more.setVisibility(View.GONE);
            ll_noHistory.setVisibility(View.VISIBLE);
        }
        // An empty or null page leaves the adapter's data untouched; only the visibility toggle
        // above reacts to it.
        if (recordBOS != null && recordBOS.size() > 0) {
            adapter.setData(lists);
        }
        // This ends the loading dialog and the pull or load-more spinner when a response arrives;
        // with no network getData ends them itself, and after a failed call HttpError does.
        dismissLoadingDialog();
        list_hrv_more.complete();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.more_search_hrv:
			// The date order is checked only when both dates are set. A negative compareDates
			// result shows the end-time error toast, and nothing is fetched.
			if (!TextUtils.isEmpty(selectBeginDate)&&!TextUtils.isEmpty(selectEndDate)) {
				if (Utils.compareDates(selectBeginDate, selectEndDate)<0) {
					Utils.showToast(mContext, R.string.calendar_endtime_error, 0);
					return ;
				}
			}
			
			// A search starts paging over from page 1 with the currently selected dates.
			showLoadingDialog();
			lists.clear();
			page = 1;
			getData(page, pageSize);
			break;
            
		case R.id.hrv_more_start:
			// The picker opens preset to the label's current text. Picking only stores and shows
			// the date; the list reloads when search is tapped.
			ChoseDateUtils.getInstance(mContext).setChoseDate(hrv_more_start.getText().toString(), new ChoseDateUtils.getChoseDate() {
				
				@Override
				public void getDate(String datedate) {
					selectBeginDate = datedate;
					hrv_more_start.setText(selectBeginDate);
					
				}
			});
			
			break;
		case R.id.hrv_more_end:
			ChoseDateUtils.getInstance(mContext).setChoseDate(hrv_more_end.getText().toString(), new ChoseDateUtils.getChoseDate() {
				
				@Override
				public void getDate(String datedate) {
					selectEndDate = datedate;
					hrv_more_end.setText(selectEndDate);
				}
			});
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the chosen date from the "date_choose" extra, but only when the result is
		// RESULT_OK.
		switch (requestCode) {
		case CHOOSE_BEGIN_DATE:
			if (RESULT_OK == resultCode) {
				selectBeginDate = data.getExtras().getString("date_choose");
				hrv_more_start.setText(selectBeginDate);

			}

			break;
		case CHOOSE_END_DATE:
			if (RESULT_OK == resultCode) {
				selectEndDate = data.getExtras().getString("date_choose");
				hrv_more_end.setText(selectEndDate);
			}
			
			break;
		default:
			break;
		}
		
	}
	/**
	 * The parameters shadow the fields of the same names. Either date may still be null if never
	 * picked, and is passed as is.
	 */
	private void getData(int page, int pageSize){
		if(Utils.isNetworkAvailable(mContext, true)){
			HttpUtils.getInstance().getHrvValue(new HttpCallBack<HrvRecordResult>(){
				
				@Override
				public void onSuccess(HrvRecordResult result) {
					listRecords(result.getData());
				}
			},familyId, selectBeginDate, selectEndDate,page,pageSize);
		} else {
			// No request and so no callback will follow, so the dialog and spinner are ended here.
			dismissLoadingDialog();
			list_hrv_more.complete();
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void HttpError(EventError item) {
		super.HttpError(item);
		// After the base class handles the error, this stops the list's refresh or load-more
		// indicator, which listRecords would otherwise have ended.
		list_hrv_more.complete();
	}
}
