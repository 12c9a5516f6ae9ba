/*
 * Shows a single header row with the number of marks followed by the times-unit string. The count
 * is set in the constructor and read by getView on every bind. updateListView asks the list to
 * rebind.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

public class EcgMarkGroupAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Count shown in the header; e.g. 3 is displayed as 3 followed by the unit string.
	 */
	private int	markTime;
	
	public EcgMarkGroupAdapter (Context context, int markTime)
	{
		this.mContext = context;
		this.markTime = markTime;
	}
	
	public void updateListView ()
	{
		this.markTime = markTime;
		notifyDataSetChanged();
	}

	class ViewGroupHolder
	{
		TextView times;
		ImageView detail;
	}

	@Override
	public int getCount() {
		// Exactly one header row, and getItem has no item behind it.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroupHolder viewGroupHolder = null;
		if(null == convertView){
			viewGroupHolder = new ViewGroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ecg_mark_group_layout, null);
			viewGroupHolder.times = (TextView)convertView.findViewById(R.id.ecg_mark_times);	
			viewGroupHolder.detail = (ImageView)convertView.findViewById(R.id.ecg_mark_list_detail);
			convertView.setTag(viewGroupHolder);
		}else{
			viewGroupHolder = (ViewGroupHolder)convertView.getTag();
		}
		viewGroupHolder.times.setText(markTime + mContext.getResources().getString(R.string.trend_tip_times_unit));
		return convertView;
	}

}
