/*
 * Lists ECG records supplied through the base adapter, one row each. A row shows date, time,
 * average heart rate and abnormal count, plus an offline marker when the record has offline ECG
 * content. Both numbers use one text colour when the abnormal count is above zero and another
 * otherwise.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgPointEntyBO;

public class EcgMoreAdapter extends CommandAdapter<EcgPointEntyBO> {
	/**
	 * Scratch fields shared across binds; each bind rewrites them before reading.
	 */
	private String[] times = new String[2];
	private String date = "";

	public EcgMoreAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_ecg_more_stri, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time is split on a space into a date part and a clock part, and the date drops its
		// first five characters. For example, "YYYY-MM-DD hh:mm" shows "MM-DD" and "hh:mm". The
		// time must contain a space, and its date part must be at least five characters, or this
		// throws.
		if (items.get(position).getDate() != null) {
			times = items.get(position).getTime().split(" ");
			date = times[0].substring(5);
			holder.more_date.setText(date);
			holder.tv_item_more_str.setText(times[1]);
		} else {
			// Cleared so that a recycled row does not keep an earlier record's date and time.
			holder.more_date.setText("");
			holder.tv_item_more_str.setText("");
		}
		// Set both ways on every bind, because recycled rows keep their last visibility.
		if(!TextUtils.isEmpty(items.get(position).getOfflineEcgContent())){
			holder.tv_offline.setVisibility(View.VISIBLE);
		}else{
			holder.tv_offline.setVisibility(View.GONE);
		}
		holder.tv_shuzi_first.setText(items.get(position).getAverageHr()+"");
		holder.tv_shuzi_two.setText(items.get(position).getAbnormal()+"");
		// Any abnormal count above zero switches both numbers to the first colour; zero or less
		// uses the second.
		if (items.get(position).getAbnormal()>0) {
			holder.tv_shuzi_first.setTextColor(0xFFFF6251);
			holder.tv_shuzi_two.setTextColor(0xFFFF6251);
		}else {
			holder.tv_shuzi_first.setTextColor(0xFF1095F1);
			holder.tv_shuzi_two.setTextColor(0xFF1095F1);
		}

		return convertView;
	}

	/**
	 * Static, so it keeps no reference to the adapter; it is built once per inflated row.
	 */
	static class ViewHolder {
		TextView more_date, tv_shuzi_first, tv_shuzi_two, tv_item_more_str,
				tv_offline;

		public ViewHolder(View view) {
			more_date = (TextView) view.findViewById(R.id.more_date);
			tv_item_more_str = (TextView) view.findViewById(R.id.tv_item_more_str);
			tv_shuzi_first = (TextView) view.findViewById(R.id.tv_shuzi_first);
			tv_shuzi_two = (TextView) view.findViewById(R.id.tv_shuzi_two);
			tv_offline = (TextView) view.findViewById(R.id.offline);
		}
	}

}
