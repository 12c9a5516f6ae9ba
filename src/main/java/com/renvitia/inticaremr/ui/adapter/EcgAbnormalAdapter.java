/*
 * Shows each record's name and total in a row, reusing rows through a tag-held holder.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgAbnormalBO;

public class EcgAbnormalAdapter  extends CommandAdapter<EcgAbnormalBO> {

    EcgAbnormalBO abnormal;

    public EcgAbnormalAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder myViewHolder = null;
        if (convertView != null) {
            myViewHolder = (MyViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_ecg_abnormal, null);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }

        // The record is kept in a field, so after binding it refers to the last row drawn.
        abnormal = items.get(position);
        myViewHolder.abnormal_name.setText(abnormal.getName());
        myViewHolder.abnormal_count.setText(abnormal.getTotal());

        return convertView;
    }

    public static class MyViewHolder {

        TextView abnormal_name;
        TextView abnormal_count;


        /**
         * Looks up the two text views once per inflated row.
         */
        public MyViewHolder(View view) {
            abnormal_name = (TextView) view.findViewById(R.id.abnormal_name);
            abnormal_count = (TextView) view.findViewById(R.id.abnormal_count);
        }
    }
}
