/*
 * Renders each ECG record as a freshly inflated row showing its date, average heart rate and
 * abnormal count, with a check icon that reflects the selection list. setCheck swaps in the list
 * of selected ECG ids and redraws, so selection is driven entirely from outside the adapter. The
 * heart-rate and abnormal texts turn red whenever the record has any abnormality and blue
 * otherwise.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgPointEntyBO;

import java.util.ArrayList;
import java.util.List;

/**
 *ecg列表
 */

public class EcgReportAdapter extends CommandAdapter<EcgPointEntyBO> {
    /**
     *选中
     * */
    private List<String> checks=new ArrayList<>();


    public EcgReportAdapter(Context context) {
        super(context);
    }
    /**
     * Replaces the selection list by reference rather than copying it, so later changes the caller
     * makes to the same list appear on the next redraw.
     */
    public void setCheck(List<String> checks){
        this.checks=checks;
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // previous row can carry over.
        View view=inflater.inflate(R.layout.item_ecg,null);
        ViewHolder viewHolder=new ViewHolder(view);
        view.setTag(viewHolder);
        /**
         *默认未选中
         * */
        viewHolder.ecg_report_check.setImageResource(R.mipmap.ecg_check_false);
        // Each row scans the whole selection list, so a duplicate id only sets the same checked
        // icon again.
        for(String s:checks){
            if(s.equals(items.get(position).getEcgId())){
                viewHolder.ecg_report_check.setImageResource(R.mipmap.ecg_check_true);
            }
        }
        // An empty date leaves the layout's default text in place.
        if(!TextUtils.isEmpty(items.get(position).getDate())){
            viewHolder.ecg_report_time.setText(items.get(position).getDate());
        }
        viewHolder.ecg_report_heart.setText(items.get(position).getAverageHr()+"");
        viewHolder.ecg_report_abnormal.setText(items.get(position).getAbnormal()+"");
        // For example, an abnormal count of 2 turns both texts red, and a count of 0 turns them
        // blue.
        if(items.get(position).getAbnormal()>0){
            viewHolder.ecg_report_heart.setTextColor(Color.parseColor("#EB5449"));
            viewHolder.ecg_report_abnormal.setTextColor(Color.parseColor("#EB5449"));
        }else {
            viewHolder.ecg_report_heart.setTextColor(Color.parseColor("#049eff"));
            viewHolder.ecg_report_abnormal.setTextColor(Color.parseColor("#049eff"));
        }
        return view;
    }
    static class ViewHolder{
        ImageView ecg_report_check;
        TextView ecg_report_time;
        TextView ecg_report_heart;
        TextView ecg_report_abnormal;

        public ViewHolder(View itemView) {
            this.ecg_report_time=(TextView) itemView.findViewById(R.id.ecg_report_time);
            this.ecg_report_heart=(TextView) itemView.findViewById(R.id.ecg_report_heart);
            this.ecg_report_abnormal=(TextView) itemView.findViewById(R.id.ecg_report_abnormal);
            this.ecg_report_check=(ImageView) itemView.findViewById(R.id.ecg_report_check);
        }
    }


}
