/*
 * Shows each selected ECG report as a row built from a comma-separated string: the first field is
 * the report name and an optional second field fills the abnormal count. Each row's delete button
 * removes the entry at that row's position in two places: through deleteData, and from the ECG
 * list kept in the BeanDeliverBO singleton.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;

public class QuestionEcgAdapter extends CommandAdapter<String> {
    TextView ecg_report_name, delete_ecg_report,tv_abnormal_count;
    String[] dates;

    public QuestionEcgAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        convertView = inflater.inflate(R.layout.item_questionecg, null);
        ecg_report_name = convertView.findViewById(R.id.ecg_report_name);
        delete_ecg_report = convertView.findViewById(R.id.delete_ecg_report);
        tv_abnormal_count=convertView.findViewById(R.id.tv_shuzi_two);
        // For example, "reportA,3" gives the name "reportA" and count "3", while a string with no
        // comma fills only the name.
        dates=items.get(position).split(",");
        ecg_report_name.setText(dates[0]);
        if (dates.length>1){
            tv_abnormal_count.setText(dates[1]);
        }
        // The position is stored as the button's view id so the click handler can read it back.
        delete_ecg_report.setId(position);
        delete_ecg_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteData(view.getId());
                //删除BeanDeliverBO中存的ECG报告
                BeanDeliverBO.getInstance().getEcgChecks().remove(view.getId());
            }
        });
        return convertView;
    }

}
