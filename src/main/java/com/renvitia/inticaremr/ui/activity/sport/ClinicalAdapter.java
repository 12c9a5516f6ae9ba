/*
 * List adapter that shows each clinical category as a title row holding one checkbox per clinical
 * item. getView builds new checkboxes on every bind and restores each one's state from
 * checkedNames. Each toggle updates checkedNames and the text color, and reports the item's name
 * to the ItemOnSelectedListener. Check state is keyed by name only, so items that share a name
 * share one state.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.ClinicalBO;
import com.renvitia.inticaremr.bean.ClinicalEntyBO;
import com.renvitia.inticaremr.ui.adapter.CommandAdapter;

import java.util.HashSet;
import java.util.Set;

public class ClinicalAdapter extends CommandAdapter<ClinicalEntyBO> {


    // Names of the checked clinical items, kept across row rebinds.
    private final Set<String> checkedNames = new HashSet<>();

    public ClinicalAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView != null) {
            holder = (MyViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_clinical, null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.type_name.setText(items.get(position).getTypeName());
        // A recycled row still holds the previous category's checkboxes, and clearing them stops
        // boxes from piling up.
        holder.clinical_ll.removeAllViews();
        for (final ClinicalBO clinical : items.get(position).getClinical()) {
            // New checkboxes are built on every bind, so check state is restored from checkedNames
            // when a row scrolls away and back.
            final CheckBox item = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_clinical, null);
            item.setText(clinical.getName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Side margins of 18dp and vertical margins of 5dp are converted to pixels and
            // truncated; at density 2.0 that gives 36px and 10px.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, mContext.getResources().getDisplayMetrics());
            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, mContext.getResources().getDisplayMetrics());
            int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
            layoutParams.setMargins(left, top, right, bottom);
            item.setLayoutParams(layoutParams);
            holder.clinical_ll.addView(item);
            boolean checked = checkedNames.contains(clinical.getName());
            // State is restored before the listener is attached, so restoring neither fires
            // onCheckedChanged nor reports the name to the activity again.
            item.setChecked(checked);
            item.setTextColor(mContext.getResources().getColor(checked ? R.color.update_version_color_text : R.color.text_main));
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener is called without a null check, so it must be set
                            // before any box is toggled.
                            listener.itemSelected(isChecked, clinical.getName());
                    if (isChecked){
                        checkedNames.add(clinical.getName());
                        item.setTextColor(mContext.getResources().getColor(R.color.update_version_color_text));
                    } else {
                        checkedNames.remove(clinical.getName());
                        item.setTextColor(mContext.getResources().getColor(R.color.text_main));
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the title and checkbox container lookups so recycled rows skip findViewById.
     */
    public static class MyViewHolder {
        TextView type_name;
        LinearLayout clinical_ll;

        public MyViewHolder(View view) {
            type_name = (TextView) view.findViewById(R.id.type_name);
            clinical_ll = (LinearLayout) view.findViewById(R.id.clinical_ll);
        }
    }

    public void setOnItemOnSelectedListener(ItemOnSelectedListener listener) {
        this.listener = listener;
    }

    private ItemOnSelectedListener listener;
    /**
     * Implemented by ClinicalActivity, which builds its own list of selected names from these
     * callbacks.
     */
    interface ItemOnSelectedListener {
        void itemSelected(boolean isSelected, String name);
    }
}
