/*
 * Binds blood pressure records to rows showing date, time and the two pressure values. Both values
 * share one colour, chosen first by threshold rules on the pair and then possibly overridden by a
 * rule on their difference. getView copies the two values into fields before the colour rules read
 * them.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BpiRecordBO;

public class BpiMoreAdapter extends CommandAdapter<BpiRecordBO> {
    private int hypertensionValue;
    private int hypotensionValue;
    /**
     * Set only when a row is inflated, so these fields point at the most recently inflated row,
     * and reused rows keep the unit text they got when they were created.
     */
    TextView tv_danwei_first;
    TextView tv_danwei_two;

    public BpiMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        BpiRecordBO bpiRecordBO = items.get(position);
        this.hypertensionValue = bpiRecordBO.getHypertensionValue();
        this.hypotensionValue = bpiRecordBO.getHypotensionValue();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ecg_more_stri, null);
            tv_danwei_first = (TextView) convertView.findViewById(R.id.tv_danwei_first);
            tv_danwei_two = (TextView) convertView.findViewById(R.id.tv_danwei_two);
            tv_danwei_first.setText(R.string.text_ss_mmHg);
            tv_danwei_two.setText(R.string.text_sz_mmHg);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A value longer than six characters is cut to characters 5–10, so it must have at least
        // ten characters or substring throws; shorter values show whole.
        if(bpiRecordBO.getDatafirst().length()>6){
            holder.more_date.setText(bpiRecordBO.getDatafirst().substring(5,10));//日期
        }else{
            holder.more_date.setText(bpiRecordBO.getDatafirst());//日期
        }
        holder.tv_item_more_str.setText(bpiRecordBO.getTime());//时间
        holder.tv_shuzi_first.setText(bpiRecordBO.getHypertensionValue() + "");//收缩压
        holder.tv_shuzi_two.setText(bpiRecordBO.getHypotensionValue() + "");//舒张压

        // The first matching rule wins. Low is systolic under 90, or diastolic under 60 with
        // systolic under 140; high is systolic at least 140 or diastolic at least 90. Both low and
        // high get the alert colour. Once those two fail, the third test always holds, so every
        // other pair gets the normal colour. Example: 120/80 gets the normal colour, and 150/85
        // counts as high.
        if (hypertensionValue < 90 || (hypotensionValue < 60 && hypertensionValue < 140)) {  //低血压
            holder.tv_shuzi_first.setTextColor(0xFFFF6251);
            holder.tv_shuzi_two.setTextColor(0xFFFF6251);

        } else if (hypertensionValue >= 140 || hypotensionValue >= 90) {    //高血压
            holder.tv_shuzi_first.setTextColor(0xFFFF6251);
            holder.tv_shuzi_two.setTextColor(0xFFFF6251);

        } else if (hypertensionValue < 140 || hypotensionValue < 90) {  //正常
            holder.tv_shuzi_first.setTextColor(0xFF1095F1);
            holder.tv_shuzi_two.setTextColor(0xFF1095F1);

        }
        // The difference runs last and overrides the colour above: a gap of 60 or more, or under
        // 20, forces the alert colour. Example: 100/85 passes the threshold rules as normal, but
        // its gap of 15 turns it to the alert colour.
        int diff = bpiRecordBO.getHypertensionValue() - bpiRecordBO.getHypotensionValue();
            if (diff >= 60 || diff < 20) {
            holder.tv_shuzi_first.setTextColor(0xFFFF6251);
            holder.tv_shuzi_two.setTextColor(0xFFFF6251);
          }

        return convertView;
    }

    static class ViewHolder {

        TextView more_date;
        TextView tv_item_more_str;
        TextView tv_shuzi_first;
        TextView tv_shuzi_two;


        public ViewHolder(View view) {
            more_date = (TextView) view.findViewById(R.id.more_date);
            tv_item_more_str = (TextView) view.findViewById(R.id.tv_item_more_str);
            tv_shuzi_first = (TextView) view.findViewById(R.id.tv_shuzi_first);
            tv_shuzi_two = (TextView) view.findViewById(R.id.tv_shuzi_two);

        }

    }
}
