/*
 * Adapts the patient's medication plans (MieRecordBO) into read-only list rows. Rows are recycled
 * through a ViewHolder stored in the view's tag. Each row shows the first picture loaded by
 * Picasso (or a fallback image), the drug name and the intake times with a suffix. The delete
 * control of the shared row layout is hidden as each holder is created.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.ui.adapter.CommandAdapter;
import com.squareup.picasso.Picasso;

/**
 * The patient's medication plans on the heart-recovery page: thumbnail, drug name and intake
 * times per row. Read only; editing happens on the medication page.
 */
public class MedicInfoAdapter extends CommandAdapter<MieRecordBO> {

    public MedicInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so no view lookups are repeated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with no parent, so the row's root layout parameters are not taken from the
            // list.
            convertView = inflater.inflate(R.layout.item_mie_more, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        MieRecordBO record = items.get(position);

        // Only the first of the comma-separated picture URLs is shown.
        if (!TextUtils.isEmpty(record.getPicUrl())) {
            // For "a.jpg,b.jpg" only "a.jpg" is loaded. While it loads, and if it fails, the
            // loading image is shown.
            String firstUrl = record.getPicUrl().split(",")[0];
            Picasso.with(mContext)
                    .load(firstUrl)
                    .placeholder(R.mipmap.img_loading)
                    .error(R.mipmap.img_loading)
                    .into(holder.medic_list_img);
        } else {
            // A plan with no pictures shows a separate placeholder, which also replaces any image
            // left on a recycled row.
            holder.medic_list_img.setImageResource(R.mipmap.medic_null);
        }

        // A missing drug clears the text instead of leaving the recycled row's old name.
        holder.medic_standard.setText(record.getDrug() != null ? record.getDrug().getName() : "");
        // Empty times clear the text. Otherwise the text_medication string is appended directly
        // after the times.
        holder.medic_condition.setText(TextUtils.isEmpty(record.getTaskTime()) ? ""
                : record.getTaskTime() + mContext.getResources().getString(R.string.text_medication));
        return convertView;
    }

    static class ViewHolder {
        ImageView medic_list_img;
        TextView medic_standard;
        TextView medic_condition;

        public ViewHolder(View convertView) {
            medic_list_img = (ImageView) convertView.findViewById(R.id.medic_list_img);
            medic_standard = (TextView) convertView.findViewById(R.id.medic_standard);
            medic_condition = (TextView) convertView.findViewById(R.id.medic_condition);
            // The row layout is shared with the medication page; plans are not deleted here.
            convertView.findViewById(R.id.medic_delete).setVisibility(View.GONE);
        }
    }
}
