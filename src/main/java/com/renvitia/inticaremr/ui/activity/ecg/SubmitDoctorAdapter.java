/*
 * Binds a list of EcgDisease rows, each showing its time and a static ECG trace drawn from a
 * parallel list of sample-string arrays, and opens DetailEcgActivity when a trace is tapped.
 * setData must supply the sample list and the ElectrocardioBO record along with the items. getView
 * reuses row views through MyViewHolder, and drawEcg redraws the trace on every bind. The click
 * listener packs the row's position and the record's file, average heart rate and duration into a
 * bundle.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.adapter.CommandAdapter;
import com.renvitia.inticaremr.ui.view.EcgStaticView;

import java.util.List;

public class SubmitDoctorAdapter extends CommandAdapter<EcgDisease> {

	/**
	 * One array of sample strings per row, indexed by adapter position, so its order must match
	 * the items list.
	 */
	List<String[]> ecgMVDataList;
	ElectrocardioBO electrocardio;

	public SubmitDoctorAdapter(Context context) {
		super(context);
	}

	/**
	 * Stores the samples and the record before passing the items to the base adapter, since
	 * getView reads both for every row.
	 */
	public void setData(List<EcgDisease> items, List<String[]> ecgMVDataList,ElectrocardioBO electrocardio) {
		this.ecgMVDataList = ecgMVDataList;
		this.electrocardio = electrocardio;
		super.setData(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder holder;
		if (convertView != null) {
			holder = (MyViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_submit_doctor, null);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		}
		final EcgDisease disease = items.get(position);
		holder.disease_happen_time.setText(items.get(position).getTime());
		drawEcg(holder, items.get(position).getPosition(), position);
		// A new listener is set on each bind, so a recycled view opens the disease of the row it
		// currently shows.
		holder.disease_ecgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailEcgActivity.class);
				intent.putExtra(Constant.KEY_DISEASE_VIEW_TYPE, Constant.DISEASE_VIEW_TYPE);
				Bundle bundle = new Bundle();
				// The finally block adds the record's extras even if reading the position throws.
				// That exception is swallowed, and the position key is then simply absent from the
				// bundle.
				try {
					bundle.putInt(Constant.DISEASE_POSITION, disease.getPosition());
				} catch (Exception e) {
				}finally {
					bundle.putString("filename", electrocardio.getLocationFile());
					bundle.putInt("average_hr", electrocardio.getAverageHr());
					bundle.putString("duration_time", Utils.secToTime(electrocardio.getDurationTime()));
				}
				intent.putExtra(Constant.DISEASE_POSITION_ECG, bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Draws the ECG samples of row {@code i} into the row's static ECG view.
	 */
	private void drawEcg(MyViewHolder holder, int position, int i) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;

		// The trace spans the full screen width in pixels and is 116 dp tall, converted to pixels.
		// The cast above requires mContext to be an Activity.
		holder.disease_ecgView.init(widthPixels, Utils.dp2px(mContext, 116), false);
		if (ecgMVDataList!=null&&ecgMVDataList.size()!=0){
			// Each non-empty string is parsed as an integer sample and drawn. A bad entry shows an
			// error toast for that entry, and the loop goes on with the rest.
			for (String str : ecgMVDataList.get(i)) {
				if (!str.equals("")) {
					try {
						holder.disease_ecgView.updatePaint(Integer.parseInt(str));
					} catch (Exception e) {
						Utils.showToast(mContext, R.string.text_ecg_file_error, Toast.LENGTH_SHORT);
					}
				}
			}
			// Reached only when there is sample data; with a null or empty list the view is just
			// initialized.
			holder.disease_ecgView.lastSetImageBitmap();
		}
	}

	/**
	 * Caches the two row views, looked up once per inflated view.
	 */
	static class MyViewHolder {

		EcgStaticView disease_ecgView;
		TextView disease_happen_time;

		public MyViewHolder(View view) {
			disease_ecgView = (EcgStaticView) view.findViewById(R.id.disease_ecgView);
			disease_happen_time = (TextView) view.findViewById(R.id.disease_happen_time);
		}
	}
}
