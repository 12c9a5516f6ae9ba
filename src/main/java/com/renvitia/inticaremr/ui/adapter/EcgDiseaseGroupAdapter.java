/*
 * Binds group rows for disease events, where each item is a map from a group title to its list of
 * events. getView writes the title, the event count and a "possible" note derived from the events.
 * For a title containing the str_fangchan string, it also shows day and night burden percentages
 * from the ElectrocardioBO passed to setElectrocardioBO.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcgDiseaseGroupAdapter extends CommandAdapter<Map<String,List<EcgDisease>>> {
	
	private static final String TAG = EcgDiseaseGroupAdapter.class.getSimpleName();
	/**
	 * Source of the day and night burden strings; while it is null, the burden panel stays hidden.
	 */
	private ElectrocardioBO	electrocardioBO;
	
	class ViewGroupHolder
	{
		TextView icon;
		TextView title;
		ImageView detail;
		TextView detail_diseaselist_no;
		TextView tvPercent;
		RelativeLayout rlAf;
		public ViewGroupHolder(View inflate)
		{	
			icon =(TextView) inflate.findViewById(R.id.ecg_analysis_list_icon);
			title = (TextView)inflate.findViewById(R.id.ecg_analysis_list_title);
			detail = (ImageView)inflate.findViewById(R.id.ecg_analysis_list_detail);
			detail_diseaselist_no = (TextView)inflate.findViewById(R.id.detail_diseaselist_no);
			rlAf = (RelativeLayout)inflate.findViewById(R.id.rl_af);
			tvPercent = (TextView)inflate.findViewById(R.id.tv_percent);
		}
	}

	public EcgDiseaseGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroupHolder viewGroupHolder = null;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.ecg_expand_group_layout, null);
			viewGroupHolder = new ViewGroupHolder(convertView);
			convertView.setTag(viewGroupHolder);
		}else{
			viewGroupHolder = (ViewGroupHolder)convertView.getTag();
		}
		Map<String, List<EcgDisease>> map = items.get(position);
		Set<String> keySet = map.keySet();
		
		// Each key overwrites the title, panel and count, so a map with several keys shows only
		// the last key iterated.
		for(String str : keySet){
			viewGroupHolder.title.setText(str);
			List<EcgDisease> diseases = map.get(str);
	
			if (str != null && str.contains(mContext.getString(R.string.str_fangchan)) && electrocardioBO !=null) {
				if (electrocardioBO.getDayTimeAfBurden()==null || electrocardioBO.getNightTimeAfBurden()==null) {
					viewGroupHolder.rlAf.setVisibility(View.GONE);
				}else{
					viewGroupHolder.rlAf.setVisibility(View.VISIBLE);
					String dayTimeAfBurden = electrocardioBO.getDayTimeAfBurden();
					String nightTimeAfBurden = electrocardioBO.getNightTimeAfBurden();
					// Burden strings are multiplied by 100 for display, e.g. "0.125" becomes 12.5.
					// A non-numeric string makes Double.valueOf throw out of getView.
					Double daytimeAvg = Double.valueOf(dayTimeAfBurden) *100;
					Double nighttimeAvg = Double.valueOf(nightTimeAfBurden) *100;
					// a burden of -1 (no value) is shown as 0
					if (nighttimeAvg == -100) {
						nighttimeAvg =0.0;
					}
					if (daytimeAvg == -100) {
						daytimeAvg =0.0;
					}
		
					// The day and night values fill the two placeholders of str_day_night, in that
					// order.
					String afBurdenStr = String.format(mContext.getString(R.string.str_day_night), daytimeAvg,nighttimeAvg);
					viewGroupHolder.tvPercent.setText(afBurdenStr);
				}
					
				}else {
					viewGroupHolder.rlAf.setVisibility(View.GONE);
				}
				// Count text is the list size followed by the 次 suffix, e.g. 4 events give "4次".
				viewGroupHolder.icon.setText(map.get(str).size() + "次");
				// Cleared first so that a recycled row shows the "possible" note only when this
				// group has an unconfirmed event.
				viewGroupHolder.detail_diseaselist_no.setText("");
				for (EcgDisease ecgDisease : map.get(str)) {
					// Any unconfirmed disease (ensure null or "0") marks the whole group as
					// possible; otherwise the text is cleared.
					if (ecgDisease.getEnsure() == null || ecgDisease.getEnsure().equals("0")) {
						viewGroupHolder.detail_diseaselist_no.setText(R.string.report_disease_result_possible);
					}
				}
		}
		return convertView;
	}

	public void setElectrocardioBO(ElectrocardioBO electrocardioBO) {
		this.electrocardioBO = electrocardioBO;
		
	}
}
