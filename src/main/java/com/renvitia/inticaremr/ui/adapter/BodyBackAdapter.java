/*
 * Shows one string per row and colours rows whose text also appears in a second list passed to
 * setData. Each getView inflates a fresh row and holder and ignores convertView, so a highlight
 * colour never carries over to another row.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

import java.util.List;

public class BodyBackAdapter extends CommandAdapter<String> {
	List<String> checks;
	public BodyBackAdapter(Context context) {
		super(context);
	}
	
	/**
	 * checks may be null, which leaves every row in its default colour.
	 */
	public void setData(List<String> data,List<String> checks) {
		super.setData(data);
		this.checks=checks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listitem_bodyback, null);

		ViewHolder holder=new ViewHolder(convertView);
		convertView.setTag(holder);
		holder.body_check.setText(items.get(position));
		if(checks!=null){
			// The loop continues after a match, so duplicates in checks only apply the same colour
			// again.
			for (String item : checks) {
				if(items.get(position).equals(item)){
					holder.body_check.setTextColor(mContext.getResources().getColor(R.color.bg_action_bar));
				}
			}
		}
		return convertView;
	}
	static class ViewHolder {

		TextView body_check;
		public ViewHolder(View view){
			body_check=(TextView) view.findViewById(R.id.body_check);
		}

	}
}
