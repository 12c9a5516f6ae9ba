/*
 * Shows one row per medication record: the drug name, a grid of its pictures and a nested list of
 * its dose entries. The comma-separated picUrl string is split into paths for a fresh
 * QuestionImgAdapter. A fresh MedicContentAdapter receives the record and the date given to
 * setData. This overload of setData sets that date before rows are drawn.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.ui.view.InScrollGridView;
import com.renvitia.inticaremr.ui.view.InScrollListView;

import java.util.ArrayList;
import java.util.List;

public class MedicAdapter extends CommandAdapter<MieRecordBO>{

	/**
	 * Passed on to each MedicContentAdapter, which compares it with today's date.
	 */
	private String date;

    public MedicAdapter(Context context) {
        super(context);
    }

	public void setData(List<MieRecordBO> items,String date) {
		super.setData(items);
		this.date = date;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.listitem_medic, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

		// Both nested adapters are recreated on every bind, so a recycled row never keeps another
		// record's pictures or entries.
		QuestionImgAdapter adapter = new QuestionImgAdapter(mContext);
		holder.gridView.setAdapter(adapter);
		List<String> imgPaths = new ArrayList<String>();
		// An empty or null picUrl leaves the grid with an empty path list. A value of
		// "a.jpg,b.jpg" yields two paths.
		if (!TextUtils.isEmpty(items.get(position).getPicUrl())){
			String[] picUrls = items.get(position).getPicUrl().split(",");
			for (String url : picUrls) {
				imgPaths.add(url);
			}
		}

		adapter.setData(imgPaths);

		holder.medic_name.setText(items.get(position).getDrug().getName());

		MedicContentAdapter contentAdapter = new MedicContentAdapter(mContext,items.get(position),date);
		holder.listView.setAdapter(contentAdapter);

		return convertView;
	}


	static class ViewHolder{

        TextView medic_name;
        InScrollGridView gridView;
        InScrollListView listView;

        public ViewHolder(View convertView){
            medic_name = (TextView) convertView.findViewById(R.id.medic_name);
            gridView = (InScrollGridView) convertView.findViewById(R.id.create_images);
            listView = (InScrollListView) convertView.findViewById(R.id.medicinfo_list);
        }
    }
}
