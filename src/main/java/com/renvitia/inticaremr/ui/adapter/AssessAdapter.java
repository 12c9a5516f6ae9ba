/*
 * Binds sport records to timeline rows in one of two modes chosen at construction: type 0 draws a
 * plain dated list, and type 1 groups rows under year headings. In type 1, setData scans the
 * records for the first index of each of the years 2016 to 2019 and for dates shared by several
 * records. getView then passes each row to setViewStatus, which uses those cached indexes to pick
 * the year label, connector lines and same-day marker. Every begin time is read by fixed character
 * positions, so it needs at least 16 characters: year 0–4, month 5–7, day 8–10 and clock 11–16.
 * Row durations come from format, which turns whole seconds into hours, minutes and seconds.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssessAdapter extends CommandAdapter<SportRecordsBO> {

    private Context mContext;
    /**
     * Scratch fields overwritten on every format call; only the string format returns matters to
     * callers.
     */
    String time ;
    String []  tireds;
    int hour ;
    int minute ;
    int second;
    /**
     * Index of the first record in each of the years 2016 to 2019, written by the get2016 to
     * get2019 scans. When a year has no record, its field keeps 99, so setViewStatus matches that
     * year only at row 99.
     */
    public int p16=99,p17=99,p18=99,p19=99;
    private int type;//0,列表显示，1按年显示
    /**
     * One list of row indexes for each date (first ten characters of the begin time) that occurs
     * more than once, built by getRepetition in year mode only.
     */
    private ArrayList<ArrayList<Integer>> repetition;

    public AssessAdapter(Context context,int type) {
        super(context);
        mContext=context;
        tireds=context.getResources().getStringArray(R.array.tired_type);
        this.type=type;
    }

    @Override
    public void setData(List<SportRecordsBO> data) {
        super.setData(data);
        // Runs after super.setData so the scans read the new items; in list mode repetition stays
        // null, which is fine because setViewStatus only reads it in year mode.
        if (type==1) {
            get2016();
            get2017();
            get2018();
            get2019();
            repetition = getRepetition();
        }

        // data must be non-null here, since toString and size are called on it.
        Log.d("YYYY",data.toString());
        Log.d("YYYY","size:"+data.size());
    }

    /**
     * Makes two passes. The first collects each date that appears at least twice, in order of
     * first occurrence and without duplicates. The second lists, for each such date, every index
     * carrying it in ascending order. Example: dates A, B, A, A give one group [0, 2, 3], and B is
     * left out because it appears once.
     */
    private ArrayList<ArrayList<Integer>> getRepetition() {
        ArrayList<String> stringList = new ArrayList<String>();
        for(int i = 0; i < items.size(); i++) {
            String current_data = items.get(i).getBeginTime().substring(0, 10);
            for(int j = i + 1; j < items.size(); j++) {
                if(current_data.equals(items.get(j).getBeginTime().substring(0, 10))){
                    // contains stops a date from being added again when it matches several later
                    // records.
                    if(!stringList.contains(current_data)){
                        stringList.add(current_data);
                    }
                }
            }
        }

        ArrayList<ArrayList<Integer>> poslist=new ArrayList<ArrayList<Integer>>();
        for (int i=0;i<stringList.size();i++){
            String data = stringList.get(i);
            ArrayList<Integer> pos=new ArrayList<Integer>();
            for (int j=0;j<items.size();j++){
                if (data.equals(items.get(j).getBeginTime().substring(0, 10))){
                    pos.add(j);
                }
            }
            poslist.add(pos);
        }
        return poslist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView != null){
            holder=(ViewHolder)convertView.getTag();

            // A recycled row that year mode had altered gets its default lines and a hidden year
            // label back before setViewStatus decides again. normal is not reset here, so once it
            // is false this restore runs on every later reuse of that view.
            if (holder.normal == false&&type==1){
                holder.line_top.setVisibility(View.VISIBLE);
                holder.line_bottom.setVisibility(View.VISIBLE);
                holder.tv_year.setVisibility(View.GONE);
                holder.ll_line.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            }

        }else{
            convertView = inflater.inflate(R.layout.item_assess, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
        }

        //设置年份只显示一遍的效果
        setViewStatus(position,holder);


		// Month and day are characters 5–7 and 8–10 of the begin time; the clock text below uses
		// 11–16.
		String month=items.get(position).getBeginTime().substring(5,7);
        String date=items.get(position).getBeginTime().substring(8,10);
        // In list mode, only the first row hides its top line and only the last row hides its
        // bottom line.
        if (type==0) {
            if (position == 0) {
                holder.line_top.setVisibility(View.GONE);
                holder.line_bottom.setVisibility(View.VISIBLE);
            } else if (position == items.size() - 1) {
                holder.line_bottom.setVisibility(View.GONE);
                holder.line_top.setVisibility(View.VISIBLE);
            }
        }

        // A single row has no neighbours, so both connector lines are hidden whatever the mode.
        if (items.size()==1){
            holder.line_bottom.setVisibility(View.GONE);
            holder.line_top.setVisibility(View.GONE);
        }


        holder.tv_day.setText(date);
        holder.tv_month.setText(month+"月");
        holder.assess_sport_date.setText(items.get(position).getBeginTime().substring(11, 16));

        // Any exception while filling the record fields, such as a null standard or a non-numeric
        // duration, switches the row from the content block to the no-record view.
        try {
			holder.assess_sport_state.setText(items
					.get(position).getStandard());
			if(items.get(position).getStandard().equals("已达标")){
				holder.assess_sport_state.setTextColor(Color.rgb(16,149,241));//蓝色

			}else{
				holder.assess_sport_state.setTextColor(Color.rgb(255,105,85));//红色
			}

			// Duration is a string of whole seconds; an empty value shows empty text.
			if(!TextUtils.isEmpty(items.get(position).getSportDuar())){
				holder.assess_sport_duration.setText(format(Integer.parseInt(items.get(position).getSportDuar())));
			}else{
				holder.assess_sport_duration.setText("");
			}
			holder.item_sport_content.setVisibility(View.VISIBLE);
			holder.item_sport_no.setVisibility(View.GONE);
		} catch (Exception e) {
			holder.item_sport_content.setVisibility(View.GONE);
			holder.item_sport_no.setVisibility(View.VISIBLE);
		}

        return convertView;
    }
	
	    /**
	     * Splits the seconds into hours, minutes and seconds, each padded to at least two digits,
	     * with one apostrophe after hours and minutes and two after seconds. Example: 3725 gives
	     * minute 62 and second 5, then hour 1 and minute 2, so the result is 01'02'05''. Zero or
	     * negative input gives 00'00'00''.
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
                this.time =this.time + "0" + minute + "'";
            } else {
                this.time =this.time + minute + "'";
            }
            if (second < 10) {
                this.time =this.time + "0" + second + "''";
            } else {
                this.time =this.time + second + "''";
            }

        }
        return this.time;
    }
	
	/**
	 * Stores the index of the first record whose begin time starts with 2019 in p19, and leaves
	 * p19 unchanged when no record does.
	 */
	private void get2019() {
        for (int i = 0; i < items.size(); i++) {
            String current_year = items.get(i).getBeginTime().substring(0, 4);
            if ("2019".equals(current_year)){
                p19=i;
                break;
            }
        }
    }

    /**
     * Same scan as get2019, for 2018 into p18.
     */
    private void get2018() {
        for (int i = 0; i < items.size(); i++) {
            String current_year = items.get(i).getBeginTime().substring(0, 4);
            if ("2018".equals(current_year)){
                p18=i;
                break;
            }
        }
    }

    /**
     * Same scan as get2019, for 2017 into p17.
     */
    private void get2017() {
        for (int i = 0; i < items.size(); i++) {
            String current_year = items.get(i).getBeginTime().substring(0, 4);
            if ("2017".equals(current_year)){
                p17=i;
                break;
            }
        }
    }

    /**
     * Same scan as get2019, for 2016 into p16.
     */
    private void get2016() {
        for (int i = 0; i < items.size(); i++) {
            String current_year = items.get(i).getBeginTime().substring(0, 4);
            if ("2016".equals(current_year)){
                p16=i;
                break;
            }
        }
    }

    /**
     * True for row 0 and for any row whose four-character year differs from the previous row's. If
     * one year appears in two separate runs in list order, each run gets its own heading.
     */
    private boolean isYearStart(int position) {
        return position == 0 || !items.get(position).getBeginTime().substring(0, 4)
                .equals(items.get(position - 1).getBeginTime().substring(0, 4));
    }

    /**
     * 设置view的显示状态,主要是时间年份和左右上下线的显示与隐藏
     */
    private void setViewStatus(int position,ViewHolder holder){

        // Only year mode changes anything here. Each branch that hides a line or shows a label
        // also sets normal to false, so getView restores the defaults when the row is reused.
        if (type==1) {
            if (position == 0) {
                holder.line_top.setVisibility(View.GONE);
                holder.line_bottom.setVisibility(View.VISIBLE);
                holder.normal=false;
            }
            if (position == items.size() - 1) {
                holder.line_top.setVisibility(View.VISIBLE);
                holder.line_bottom.setVisibility(View.GONE);
                holder.normal=false;
            }

            // The cached indexes for 2016 to 2019 are checked before isYearStart, so other years
            // fall through to the comparison with the previous row. Both routes hide the top line
            // with INVISIBLE, which keeps its layout space so rows stay aligned.
            if (position == p16 ) {

                holder.tv_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText("2016年");
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p17) {

                holder.tv_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText("2017年");
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p18) {

                holder.tv_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText("2018年");
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p19) {
                holder.tv_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText("2019年");
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (isYearStart(position)) {
                holder.tv_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText(items.get(position).getBeginTime().substring(0, 4) + "年");
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else {
                holder.tv_year.setVisibility(View.GONE);
            }

            // This mirrors the heading rule: the row just before a year's first row hides its
            // bottom line, so the timeline breaks between years. Example: if p17 is 5, row 4 loses
            // its bottom line.
            if (position == p16 - 1) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p17 - 1) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p18 - 1) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position == p19 - 1) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.normal=false;
            } else if (position + 1 < items.size() && isYearStart(position + 1)) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.normal=false;
            }

            // In every same-date group, each row after the first swaps its date column for the
            // plain line, so a date is shown once per day.
            for (ArrayList<Integer> repetitionlist : repetition) {
                for (int i=0;i<repetitionlist.size();i++){
                    if (i==0){
                        continue;
                    }
                    if (position==repetitionlist.get(i)){
                        holder.ll_line.setVisibility(View.INVISIBLE);
                        holder.line.setVisibility(View.VISIBLE);
                        holder.normal=false;

                        // A repeated row that is the last of its year, or the last row overall,
                        // gets its line stretched to 65 dp.
                        if (repetitionlist.get(i)+1<items.size()&&
                                (!items.get(repetitionlist.get(i)+1).getBeginTime().substring(0,4).equals(
                                        items.get(repetitionlist.get(i)).getBeginTime().substring(0,4)))){
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
                            layoutParams.height = Utils.dp2px(mContext,65);
                            holder.line.setLayoutParams(layoutParams);
                        }
                        if (position==items.size()-1) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
                            layoutParams.height = Utils.dp2px(mContext,65);
                            holder.line.setLayoutParams(layoutParams);
                        }
                    }
                }
            }

        }
    }

    /**
     * Caches a row's views, looked up once per inflated row and kept as its tag. normal starts
     * true and turns false once year mode has changed a line or label on this row.
     */
    static class ViewHolder {
        TextView assess_sport_date;
        TextView assess_sport_duration;
        TextView assess_sport_state;
        LinearLayout item_sport_content;
        TextView item_sport_no;
        TextView tv_day;
        TextView tv_month;
        View line_top;
        View line_bottom;
        View line;
        TextView tv_year;
        LinearLayout ll_line;
        boolean normal=true;


        public ViewHolder(View view) {
            assess_sport_date = (TextView) view.findViewById(R.id.assess_sport_date);
            assess_sport_duration = (TextView) view.findViewById(R.id.assess_sport_duration);
            assess_sport_state = (TextView) view.findViewById(R.id.assess_sport_state);
            item_sport_content = (LinearLayout) view.findViewById(R.id.item_sport_content);
            item_sport_no = (TextView) view.findViewById(R.id.item_sport_no);
            tv_day = (TextView) view.findViewById(R.id.tv_day);
            tv_month = (TextView) view.findViewById(R.id.tv_month);
            line_top = view.findViewById(R.id.line_top);
            line_bottom = view.findViewById(R.id.line_bottom);
            line = view.findViewById(R.id.line);
            tv_year = (TextView) view.findViewById(R.id.tv_year);
            ll_line = (LinearLayout) view.findViewById(R.id.ll_line);
        }
    }
}
