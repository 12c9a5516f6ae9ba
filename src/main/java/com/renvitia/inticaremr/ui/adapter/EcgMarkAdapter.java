/*
 * Shows user marks on an ECG record as list rows: mark time, syndrome text, optional advice and a
 * static ECG strip. The strip is drawn from the sample array at the same index in ecgMVDataList.
 * All data comes in through the constructor, and nothing here replaces it later. Tapping a strip
 * opens DetailEcgActivity with the mark position plus the record's file, average heart rate and
 * formatted duration.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgMark;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.view.EcgStaticView;

import java.util.List;

public class EcgMarkAdapter extends BaseAdapter {

	/**
	 * Row data; index i is paired with index i of ecgMVDataList in drawEcg.
	 */
	List<EcgMark> markList = null;
	List<String[]> ecgMVDataList;
	private Context mContext;
	/**
	 * Read only inside the click listener, to fill the detail screen extras.
	 */
	private ElectrocardioBO electrocardio;

	class ViewHodler {
		public TextView mark_time;
		public TextView mark_syndrome;
		public EcgStaticView ecgView;
		public TextView tx_mark_advice;
	}

	public EcgMarkAdapter(Context context, List<EcgMark> marklist,
			List<String[]> ecgMVDataList,
			ElectrocardioBO electrocardioBO) {
		this.mContext = context;
		this.markList = marklist;
		this.ecgMVDataList = ecgMVDataList;
		this.electrocardio =electrocardioBO;
	}

	@Override
	public int getCount() {
		return markList.size();
	}

	@Override
	public Object getItem(int position) {
		return markList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewhodler = null;
		final EcgMark mark = markList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ecg_listitem_mark, null);
			viewhodler = new ViewHodler();
			viewhodler.ecgView = (EcgStaticView) convertView
					.findViewById(R.id.mark_ecgView);
			viewhodler.mark_time = (TextView) convertView
					.findViewById(R.id.mark_time);
			viewhodler.mark_syndrome = (TextView) convertView
					.findViewById(R.id.tx_mark_syndrome);
			viewhodler.tx_mark_advice = (TextView) convertView
					.findViewById(R.id.tx_mark_advice);
			// 将ViewHodler存入Tag中
			convertView.setTag(viewhodler);
		} else {
			viewhodler = (ViewHodler) convertView.getTag();
		}
		viewhodler.mark_time.setText(markList.get(position).getMarkTime());
		String syndrome = markList.get(position).getSyndrome();
		// A missing syndrome falls back to the "none" result string, so the label is always
		// followed by text.
		if (syndrome == null) {
			syndrome = mContext.getResources().getString(
					R.string.report_disease_result_none);
		}
		viewhodler.mark_syndrome
				.setText(mContext.getResources().getString(
						R.string.mark_syndrome_detail) + syndrome);
		// The advice view is hidden when empty and made visible again in the other branch, so
		// a recycled row shows the advice of its current mark.
		if (TextUtils.isEmpty(markList.get(position).getAdvice())) {
			viewhodler.tx_mark_advice.setVisibility(View.GONE);
		} else {
			viewhodler.tx_mark_advice.setVisibility(View.VISIBLE);
			viewhodler.tx_mark_advice
					.setText(mContext.getResources().getString(
							R.string.text_hearttest_result_12)
							+ ":" + markList.get(position).getAdvice());
		}
		convertView.setTag(viewhodler);
		// The sample array is chosen by the row index passed last.
		drawEcg(viewhodler, mark.getPosition(), position);
		viewhodler.ecgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailEcgActivity.class);
				intent.putExtra(Constant.KEY_DISEASE_VIEW_TYPE,
						Constant.DISEASE_VIEW_TYPE);
				Bundle bundle = new Bundle();
				// The mark is read from markList at click time by the captured row index.
				bundle.putInt(Constant.DISEASE_POSITION,
						markList.get(position).getPosition());
				bundle.putString("filename", electrocardio.getLocationFile());
				bundle.putInt("average_hr", electrocardio.getAverageHr());
				bundle.putString("duration_time",
						Utils.secToTime(electrocardio.getDurationTime()));
				intent.putExtra(Constant.DISEASE_POSITION_ECG, bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 绘制detailecg
	 */
	private void drawEcg(ViewHodler viewhodler, int ecgId, int position) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Full screen width and 116 dp high; the cast requires the context to be an Activity.
		viewhodler.ecgView.init(screenWidth, Utils.dp2px(mContext, 116),
				false);
		HiLog.i("drawEcg", "drawEcg");
		// Only an empty or null list is guarded. A null array at this index, or a non-empty sample
		// that is not an integer, throws out of getView; only empty strings are skipped.
		if (ecgMVDataList == null || ecgMVDataList.size() == 0) {
			return;
		}
		String[] mvstring = this.ecgMVDataList.get(position);
		for (String mvStr : mvstring) {
			if (!mvStr.equals("")) {
				viewhodler.ecgView.updatePaint(Integer.parseInt(mvStr));
			}
		}
	}

}
