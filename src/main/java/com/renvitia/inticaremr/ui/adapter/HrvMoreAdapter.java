/*
 * Lists heart-rate-variability records, showing each record's date without its year, its time, and
 * two values formatted with one decimal place in blue. Rows are reused through a ViewHolder, and
 * all four texts are set on each call, so recycled rows never show stale values.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.lib.util.Utils;

/**
 * hrv more
 */

public class HrvMoreAdapter extends CommandAdapter<HrvRecordBO> {
    /**
     * Reused buffer for the date and time halves of the current record's time string, shared by
     * every getView call.
     */
    private String times[] =  new String[2];
    public HrvMoreAdapter(Context mContext) {
        super(mContext);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.listitem_hrv_more,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        // getBeginTime is checked but getTime is split, so a record with a start time must also
        // have a time string with a date and a time joined by a space.
        if(items.get(position).getBeginTime()!=null){
            times = items.get(position).getTime().split(" ");
            // substring(5) drops the first five characters, so a "yyyy-MM-dd HH:mm" value shows
            // "MM-dd" here and "HH:mm" below.
            holder.hrv_more_date.setText(times[0].substring(5));//去掉日期前面的年份
            holder.tv_hrv_more_time.setText(times[1]);
        }else{
            holder.hrv_more_date.setText("");
            holder.tv_hrv_more_time.setText("");
        }
        holder.tv_hrv_xinlv.setTextColor(0xff049eff);
        holder.tv_hrv_pilao.setTextColor(0xff049eff);
        // The value is converted with Float.valueOf and passed to Utils.formatFloat with 1, the
        // same treatment as the fatigue value on the next line.
        holder.tv_hrv_xinlv.setText(Utils.formatFloat(Float.valueOf(items.get(position).getMentalStress()), 1)+"");
        holder.tv_hrv_pilao.setText(Utils.formatFloat(Float.valueOf(items.get(position).getFatigalDegree()), 1)+"");
        return convertView;
    }

    static class ViewHolder{
        TextView hrv_more_date;
        TextView tv_hrv_more_time;
        TextView tv_hrv_xinlv;
        TextView tv_hrv_pilao;
        public ViewHolder(View itemView) {
            hrv_more_date = (TextView) itemView.findViewById(R.id.hrv_more_date);
            tv_hrv_more_time = (TextView) itemView.findViewById(R.id.tv_hrv_more_time);
            tv_hrv_xinlv  = (TextView) itemView.findViewById(R.id.tv_hrv_xinlv);
            tv_hrv_pilao = (TextView) itemView.findViewById(R.id.tv_hrv_pilao);
        }
    }



}
