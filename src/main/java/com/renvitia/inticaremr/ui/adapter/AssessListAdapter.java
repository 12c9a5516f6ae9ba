/*
 * Fills one row per sport record with its begin time and fixed labels. When a duration is present,
 * the row also shows that duration as hours, minutes and seconds and a status text. The status is
 * matched against two string resources to pick one of three text colours, applied to the status,
 * the walk label and the duration together. Rows are reused through a tag-held holder, and each
 * bind sets every text and colour, so reused rows carry none over.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SportRecordsBO;

public class AssessListAdapter extends CommandAdapter<SportRecordsBO> {
	Typeface typeFace;
	String time ;
    String []  tireds;
    int hour ;
    int minute ;
    int second;
	public AssessListAdapter(Context context) {
		super(context);
		tireds=context.getResources().getStringArray(R.array.tired_type);
		// The font is loaded from assets once per adapter and shared by every row, instead of once
		// per bind.
		typeFace = Typeface.createFromAsset(context.getAssets(), "DINPro-Regular.otf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView != null){
			holder=(ViewHolder)convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.listitem_assess, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		//设置时间
		holder.assessitem_date.setText(items.get(position).getBeginTime());
		//设置步行 分类 达标 时间
		holder.assessitem_left_1.setText(R.string.text_second_service_walk);
		// Sizes are in sp, the default unit of setTextSize(float).
		holder.assessitem_left_1.setTextSize(24);
		holder.assessitem_left_2.setText(R.string.text_second_service_type);
		holder.assessitem_right_2.setText(R.string.text_sporing_3);
		// With no duration, the colours are grey and the duration and status texts are cleared.
		if(!TextUtils.isEmpty(items.get(position).getSportDuar())){
			// The duration must be a whole number of seconds; a non-numeric string makes parseInt
			// throw, and nothing in this method catches it.
			holder.assessitem_right_1.setText
			(format(Integer.parseInt(items.get(position).getSportDuar())));
			 // 设置Typeface对象   
			holder.assessitem_right_1.setTypeface(typeFace);   
			holder.assessitem_right_1.setTextSize(28);  
			holder.sport_states.setText(items
					.get(position).getStandard());
			// A null standard throws here. Only an exact match with one of the two resource
			// strings picks their colours; any other text takes the last branch.
			if(items.get(position).getStandard().equals(mContext.getString(R.string.text_sporing_6))){
				holder.sport_states.setTextColor(0xff666666);
				holder.assessitem_left_1.setTextColor(0xff666666);
				holder.assessitem_right_1.setTextColor(0xff666666);
			}else if(items.get(position).getStandard().equals(mContext.getString(R.string.text_sporing_8))){
				holder.sport_states.setTextColor(0xffe4a704);
				holder.assessitem_left_1.setTextColor(0xffe4a704);
				holder.assessitem_right_1.setTextColor(0xffe4a704);
			}else{
				holder.sport_states.setTextColor(0xffb24628);
				holder.assessitem_left_1.setTextColor(0xffb24628);
				holder.assessitem_right_1.setTextColor(0xffb24628);
			}
		}else{
			holder.assessitem_right_1.setText("");
			holder.sport_states.setText("");
			holder.sport_states.setTextColor(0xff666666);
			holder.assessitem_left_1.setTextColor(0xff666666);
			holder.assessitem_right_1.setTextColor(0xff666666);
		}
		
		return convertView;
	}
	/**
	 * Holds the six text views of a listitem_assess row, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView sport_states;
		TextView assessitem_date;
		TextView assessitem_left_1;
		TextView assessitem_left_2;
		TextView assessitem_right_1;
		TextView assessitem_right_2;

		public ViewHolder(View view){
			sport_states = (TextView) view.findViewById(R.id.sport_states);
			assessitem_date = (TextView) view.findViewById(R.id.assessitem_date);
			assessitem_left_1 = (TextView) view.findViewById(R.id.assessitem_left_1);
			assessitem_left_2 = (TextView) view.findViewById(R.id.assessitem_left_2);
			assessitem_right_1 = (TextView) view.findViewById(R.id.assessitem_right_1);
			assessitem_right_2 = (TextView) view.findViewById(R.id.assessitem_right_2);
		}
	}

			
	/**
	 * Same conversion as AssessAdapter.format. Example: 59 gives 00'00'59'', and 3600 gives minute
	 * 60 and hour 1, so 01'00'00''.
	 */
	private String format(int time) {
        this.time = "";
        if (time <= 0) {
            this.time = "00'00'00''";
        } else {
            minute = time / 60;
            second = time % 60;
            hour = minute / 60;
            minute = minute % 60;
            if (hour < 10) {
                this.time = "0" + hour + "'";
            } else {
                this.time = hour + "'";
            }
            if (minute < 10) {
                this.time += "0" + minute + "'";
            } else {
                this.time += minute + "'";
            }
            if (second < 10) {
                this.time += "0" + second + "''";
            } else {
                this.time += second + "''";
            }

        }
        return this.time;
    }
	
	/**
	 * The label at index i of tired_type maps to 7 + 2i, so the first three give 7, 9 and 11.
	 * Since a match is at least 7, pre of 0 means no match, and then the text is parsed as an
	 * integer, which throws if it is not numeric. If a label occurs twice, the later index wins.
	 */
	private int getPRE(String data){
		int pre=0;
		for(int i=0;i<tireds.length;i++){
			if(tireds[i].equals(data)){
				pre=7+2*i;
			}
		}
		if(pre==0)
			return Integer.parseInt(data);
		else
			return pre;
	}
}
