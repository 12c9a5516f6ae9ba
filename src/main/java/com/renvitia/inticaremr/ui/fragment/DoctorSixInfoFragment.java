/*
 * Shows the family's health-assistant messages in a list, with action buttons below it. initData
 * requests the messages for the cached FAMILY_ID. On success it fills the adapter, then walks the
 * messages, keeping each one's first button and pulling test, report or recipe ids out of that
 * button's JSON data according to its url. onClick hands the chosen button to processClick, which
 * checks those ids before opening the matching activity. Data reloads whenever the fragment
 * becomes visible and whenever refreashMsgList is called.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ButtonMsgBO;
import com.renvitia.inticaremr.bean.HealthAssistantBO;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.result.HealthAssistantListResult;
import com.renvitia.inticaremr.ui.activity.heartLung.DoctorSixActivity;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestReportActivity;
import com.renvitia.inticaremr.ui.activity.sport.HeartRecoveryActivity;
import com.renvitia.inticaremr.ui.activity.web.InforContentAcyivity;
import com.renvitia.inticaremr.ui.adapter.SixInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class DoctorSixInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root layout from onCreateView; initView looks up the list and both buttons inside it.
	 */
	private View view;
	private ListView sixinfo_listview;
	private SixInfoAdapter adapter;
	Button btnFirst, btnSecond;
	private View footerView;
	private String TAG = DoctorSixInfoFragment.class.getSimpleName();
	private List<HealthAssistantBO> items;
	/**
	 * Buttons offered below the list: index 0 feeds btnFirst and index 1 feeds btnSecond in
	 * onClick. It is emptied and rebuilt on every successful load.
	 */
	private List<ButtonMsgBO> btnList = new ArrayList<>();
	/**
	 * Overwritten for each message examined, so after the loop it holds the flag of the message at
	 * index 0.
	 */
	private boolean isShowButton = false;
	private InticareMActivity mContext;
	private SixMinuteTestUploadBO sixMinuteTestUpload;
	/**
	 * These ids are filled from button JSON in initData and checked for emptiness in processClick
	 * before launching anything. If a later load does not supply them, they keep their earlier
	 * values.
	 */
	private String stressTestId;
	private String stressTestInfoId;
	private String sixTestReportId;
	private String sixTestRecipeId;
	private ButtonMsgBO btnMsg;
	/**
	 * A button's url, used as a type key such as "doctorSix", "checkDoctorSix" or
	 * "checkEpresription". Any other value falls through to the information branch in
	 * processClick.
	 */
	String btnType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sixinfo, null);
		return view;
	}

	/**
	 * Every load requests page 1 with 10 messages; neither value changes in this class.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an InticareMActivity or this cast throws. initView runs before
		// initData, so the adapter and buttons exist before the request goes out from here.
		mContext = (InticareMActivity) getActivity();
		initView();
		initData();
	}

	private void initView() {
		footerView = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
		sixinfo_listview = (ListView) view.findViewById(R.id.sixinfo_listview);
		// The footer is added before setAdapter, which older ListView versions require.
		sixinfo_listview.addFooterView(footerView);
		btnFirst = (Button) view.findViewById(R.id.btn_first);
		btnSecond = (Button) view.findViewById(R.id.btn_second);

		adapter = new SixInfoAdapter(mContext);
		sixinfo_listview.setAdapter(adapter);

		btnSecond.setOnClickListener(this);
		btnFirst.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each call starts a fresh list. Without a cached family id no request is made, and the
		// adapter keeps what it last showed.
		items = new ArrayList<>();
		String familyId = CacheManager.getString("FAMILY_ID", "");
		if (TextUtils.isEmpty(familyId)) {
			return;
		}
		HttpUtils.getInstance().getHealthAssistantList(new HttpCallBack<HealthAssistantListResult>() {

			@Override
			public void onSuccess(HealthAssistantListResult result) {

				items.clear();
				HiLog.i(TAG, "健康助手消息加载成功 :" + result.getData().size());

				items.addAll(result.getData());
				if (adapter != null) {
					adapter.setData(items);
				}
				// Button state is reset before every rebuild: the first button is hidden, and
				// btnList and btnMsg are emptied.
				if (btnFirst != null && btnSecond != null) {
					btnFirst.setVisibility(View.GONE);
					btnList.clear();
					btnMsg = null;
					if (items.size() > 0)
						for (int i = items.size() - 1; i >= 0; i--) {
							HealthAssistantBO item = items.get(i);
							// A button flag of "T" means the message's button may be shown.
							isShowButton = item.getButtonFlag().equals("T");
							HiLog.i(TAG, "isShowButton：" + isShowButton);
							if (item.getButtons().length > 0)
								btnType = item.getButtons()[0].getUrl();
							// A message without buttons makes the index throw; its button is cleared
							// and the loop skips the rest of that message.
							try {
								btnMsg = item.getButtons()[0];
							} catch (Exception e) {
								btnMsg = null;
								continue;
							}
							if (btnType != null) {

								// doctorSix data is JSON holding stressTestId and
								// stressTestInfoId. Both are stored, then packed with the family
								// id and the button id into a SixMinuteTestUploadBO kept on the
								// BeanDeliverBO singleton. processClick opens DoctorSixActivity
								// without extras. If the JSON fails to parse, the previously
								// stored ids go into the upload object instead.
								if (btnType.equals("doctorSix")) {
									//从接口传过来的参数
									String data1 = item.getButtons()[0].getData();
									try {
										JSONObject object = new JSONObject(data1);
										stressTestId = object.getString("stressTestId");
										stressTestInfoId = object.getString("stressTestInfoId");
										HiLog.i(TAG, "stressTestId:"+stressTestId+",stressTestInfoId:"+stressTestInfoId);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									sixMinuteTestUpload = new SixMinuteTestUploadBO();
									sixMinuteTestUpload.setStressTestId(stressTestId);
									sixMinuteTestUpload.setStressTestInfoId(stressTestInfoId);
									sixMinuteTestUpload.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
									sixMinuteTestUpload.setButtonId(item.getButtons()[0].getId());
									BeanDeliverBO.getInstance().setSixMinuteTestUploadBO(sixMinuteTestUpload);
								} else if (btnType.equals("checkDoctorSix")) {
									if (!TextUtils.isEmpty(item.getButtons()[0].getData())) {
										try {
											JSONObject object = new JSONObject(item.getButtons()[0].getData());
											sixTestReportId = object.getString("stressTestInfoId");
											HiLog.i(TAG, "sixTestReportId:"+sixTestReportId);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								} else if (btnType.equals("checkEpresription")) {
									if (!TextUtils.isEmpty(item.getButtons()[0].getData())) {
										try {
											JSONObject object = new JSONObject(item.getButtons()[0].getData());
											sixTestRecipeId = object.getString("stressTestId");
											HiLog.i(TAG, "sixTestRecipeId:"+sixTestRecipeId);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}
							}
						}
					// Worked example: if the message at index 0 has flag "T" and one button
					// reading "Start test", then btnList becomes that single button and btnFirst
					// shows "Start test". With any other flag, btnList stays empty and btnFirst
					// stays hidden.
					if (isShowButton) {
						if (btnMsg != null) {
							btnList.add(btnMsg);
						}
					} else {

						btnList.clear();
					}
					// The number of collected buttons decides the display: none hides btnFirst,
					// one shows it, and two also fill and show btnSecond.
					if (btnList.size() < 1) {
						btnFirst.setVisibility(View.GONE);
					} else if (btnList.size() == 1) {
						btnFirst.setText(btnList.get(0).getContent());
						btnFirst.setVisibility(View.VISIBLE);
					} else {
						btnFirst.setText(btnList.get(0).getContent());
						btnFirst.setVisibility(View.VISIBLE);
						btnSecond.setText(btnList.get(1).getContent());
						btnSecond.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Call<HealthAssistantListResult> call, Throwable t) {
				// A failed request is only logged; the list and the buttons keep their previous
				// state.
				super.onFailure(call, t);
				HiLog.i(TAG, "健康助手消息加载失败");
			}
		}, familyId, page, pageSize, "T");
	}

	@Override
	public void onClick(View v) {
		// The clicked button is copied into btnMsg and btnType before dispatch, so processClick's
		// fallback branch reads this button's information.
		int id = v.getId();
		if (id == R.id.btn_first) {
			ButtonMsgBO button_msg = btnList.get(0);
			btnMsg = button_msg;
			btnType = button_msg.getUrl();
			processClick(btnType);
		} else if (id == R.id.btn_second) {
			ButtonMsgBO button_msg = btnList.get(1);
			btnMsg = button_msg;
			btnType = button_msg.getUrl();
			processClick(btnType);
		}


	}

	//处理点击事件
	private void processClick(String btnType) {
		// Each known type needs its ids before it launches anything. When they are empty, an error
		// is logged and nothing opens.
		if (btnType != null && btnType.equals("doctorSix")) {
			if (!TextUtils.isEmpty(stressTestId) && !TextUtils.isEmpty(stressTestInfoId)) {
				startActivity(new Intent(getActivity(), DoctorSixActivity.class));
			} else {
				HiLog.e(TAG, "未携带6分钟测试参数");
			}

		} else if (btnType != null && btnType.equals("checkDoctorSix")) {
			if (!TextUtils.isEmpty(sixTestReportId)) {
				Intent intent_sixTest = new Intent(getActivity(), SixMinuteTestReportActivity.class);
				intent_sixTest.putExtra("stressTestInfoId", sixTestReportId);
				startActivity(intent_sixTest);
			} else {
				HiLog.e(TAG, "未携带6分钟报告参数");
			}

		} else if (btnType != null && btnType.equals("checkEpresription")) {
			if (!TextUtils.isEmpty(sixTestRecipeId)) {
				Intent pres = new Intent(getActivity(), HeartRecoveryActivity.class);
				startActivity(pres);
				HiLog.i(TAG, "跳转6分钟处方");
			} else {
				HiLog.e(TAG, "未携带6分钟处方参数");
			}

		} else {
			// Any other url opens the information attached to the clicked button.
			Intent intent = new Intent(mContext, InforContentAcyivity.class);
			intent.putExtra("url", btnMsg.getInformation().getUrl());
			intent.putExtra("title", btnMsg.getInformation().getTitle());
			intent.putExtra("description", btnMsg.getInformation().getDescription());
			intent.putExtra("picUrl", btnMsg.getInformation().getPicUrl());
			HiLog.i(TAG, "InformationEntyBO:" + btnMsg.getInformation().toString());
			mContext.startActivity(intent);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads every time the fragment becomes visible. This can start a load before initView
		// has run, which the callback allows for with its null checks on the adapter and the
		// buttons.
		if (isVisibleToUser) {
			initData();
		}
	}

	/**
	 * Entry point for reloading the messages from outside the fragment; the log line records it as
	 * a broadcast-triggered refresh.
	 */
	public void refreashMsgList() {
		HiLog.i(TAG, "执行刷新健康助手的广播");
		initData();
	}
}
