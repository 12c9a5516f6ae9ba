/*
 * Lists stress-test and prescription records for the cached family in pages of 10, with the screen
 * mode taken from the "type" extra. onResume and pull-to-refresh clear the list and request page
 * 1, load-more requests the next page, and each response is appended to items and handed to the
 * adapter as a whole list. aim holds the filter sent with each request: it starts as the mode, and
 * the radio cases in onClick change it. Item taps open a detail screen chosen by the mode and by
 * the record's own type.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.AtressTestAddResult;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestReportActivity;
import com.renvitia.inticaremr.ui.adapter.SportResultAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动耐量测试记录
 */
public class SportResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_tv;
	private ImageView right_img;
	private LinearLayout right_layout;
	private String familyId;
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Filter sent as getStressTestList's type argument; set from the mode in initialized and to 0,
	 * 4 or 7 by the radio options.
	 */
	private int aim;
	/**
	 * Screen mode from the intent; it decides the title, whether the add header and right button
	 * appear, and how item taps are routed.
	 */
	private int type;
	private RefreshSwipeMenuListView sportresult_list;
	private List<AtressTestAddBO> items;
	private SportResultAdapter adapter;
	private View heardView;
	private PopupWindow pWindow;
	private RadioButton radio_all, radio_six, radio_sport;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sportresult;
	}

	@Override
	protected void setupViews() {
		type = getIntent().getIntExtra("type", 0);
		title_tv = (TextView) getView(R.id.title_tv);
		if (type == 1) {
			title_tv.setText(R.string.title_recipe_list);
		} else if (type == 3) {
			title_tv.setText("运动耐量测试记录");
		} else {
			title_tv.setText(R.string.text_sport_sixminute_record);
		}
		right_img = (ImageView) getView(R.id.right_img);

		right_layout = (LinearLayout) getView(R.id.right_layout);
		sportresult_list = (RefreshSwipeMenuListView) getView(R.id.sportresult_list);
		// The add-entry header is only added when type is neither 0 nor 3, which shifts item
		// positions by one more in the click handler.
		if (type != 3 && type != 0) {
			heardView = LayoutInflater.from(this).inflate(R.layout.listitem_addassess, null);
			sportresult_list.addHeaderView(heardView);

			heardView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 0)// 筛查
					{
						startActivity(HeartTestActivity.class);
					} else {
						// The read flag is stored per user by appending the cached UID to the key;
						// until it is set, the protocol screen opens instead of the create screen.
						if (CacheManager.getBoolean("IS_READ_ONE" + CacheManager.getString("UID", ""), false)) {
							startActivity(CreateRecoverActivity.class);
						} else {
							startActivity(RecoveryProtocolActivity.class);
						}
					}
				}
			});
		}
		if (type == 3 || type == 1) {
			right_layout.setVisibility(View.GONE);
		}
		adapter = new SportResultAdapter(mContext);
		sportresult_list.setAdapter(adapter);
		sportresult_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				Log.d("QQQQ","type:"+ type);
				if (type == 3) {
					intent = new Intent(SportResultActivity.this, SportPlanActivity.class);
					// Without the added header, the record for a tap sits at position - 1.
					intent.putExtra("id", items.get(position - 1).getId());
				} else if (type == 0) {

					Log.d("QQQQ","getType:"+ items.get(position - 1).getType());
					// 筛查 1心率变异性，2六份钟测试
					if (items.get(position - 1).getType() == 1) {
						intent = new Intent(SportResultActivity.this, SportResultDetailActivity.class);
						intent.putExtra("id", items.get(position - 1).getId());
					} else
					{
						intent = new Intent(SportResultActivity.this, SixMinuteTestReportActivity.class);
						intent.putExtra("stressTestInfoId", items.get(position - 1).getStressTestInfoId());// 六分钟ID
					}
				} else {
					// 0运动处方1运动检测2六分钟测试
					Log.d("QQQQ","elseType:"+ items.get(position - 2).getType());
					// With the header present, the record index is position - 2; record type 0
					// opens the recovery detail and type 1 opens the test detail.
					if (items.get(position - 2).getType() == 0) {
						intent = new Intent(SportResultActivity.this, RecoverDetailActivity.class);
						intent.putExtra("id", items.get(position - 2).getId());
					} else if (items.get(position - 2).getType() == 1) {
						intent = new Intent(SportResultActivity.this, SportResultDetailActivity.class);
						intent.putExtra("id", items.get(position - 2).getId());
					} else
					{
						// Any other record type opens the recovery detail when the mode is 1, and
						// otherwise opens the six-minute report, which is keyed by
						// stressTestInfoId.
						if (type == 1)// 从我的运动处方页面进入
						{
							intent = new Intent(SportResultActivity.this, RecoverDetailActivity.class);
							intent.putExtra("id", items.get(position - 2).getId());
						} else
						// 点击打开六分钟
						{
							intent = new Intent(SportResultActivity.this, SixMinuteTestReportActivity.class);
							intent.putExtra("stressTestInfoId", items.get(position - 2).getStressTestInfoId());// 六分钟ID
						}

					}
				}
				startActivity(intent);
			}
		});
		sportresult_list.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is cleared before page is reset so that refreshed results replace the
				// old ones instead of being appended.
				items.clear();
				page = 1;
				getData(aim);
			}

			@Override
			public void onLoadMore() {
				// Existing items are kept; getData appends the next page to them.
				page++;
				getData(aim);
			}
		});
		getView(R.id.left_layout).setOnClickListener(this);
		getView(R.id.right_layout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, so records added elsewhere appear; it relies on items
		// having been created in initialized.
		items.clear();
		page = 1;
		getData(aim);
	}

	@Override
	protected void initialized() {
		items = new ArrayList<AtressTestAddBO>();
		familyId = CacheManager.getString("FAMILY_ID", "");
		showLoadingDialog();
		aim = type;
	}

	/**
	 * The parameter is the filter and shadows the field, so the adapter gets the screen mode
	 * through SportResultActivity.this.type.
	 */
	private void getData(int type) {
		HttpUtils.getInstance().getStressTestList(new HttpCallBack<AtressTestAddResult>() {

			@Override
			public void onSuccess(AtressTestAddResult t) {
				// An empty page still reaches addAll and complete, so earlier items stay and the
				// list's refresh or load indicator stops.
				if (t.getData().size() == 0) {
					Utils.showToast(mContext, R.string.text_nomore, Toast.LENGTH_SHORT);
				}
				items.addAll(t.getData());
				adapter.setData(items, SportResultActivity.this.type);
				dismissLoadingDialog();
				sportresult_list.complete();
			}
		}, familyId, page, pageSize, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;

		case R.id.radio_all:
			pWindow.dismiss();
			this.showLoadingDialog();
			// Each filter option closes the popup, clears the list and requests again with the new
			// aim; page keeps its current value.
			aim = 0;
			items.clear();
			getData(aim);
			break;
		case R.id.radio_sport:
			pWindow.dismiss();
			this.showLoadingDialog();
			aim = 4;
			items.clear();
			getData(aim);
			break;
		case R.id.radio_six:
			pWindow.dismiss();
			this.showLoadingDialog();
			aim = 7;
			items.clear();
			getData(aim);
			break;
		default:
			break;
		}
	}

}
