/*
 * Shows a grid of selectable symptom names whose highlight comes from a parallel Integer array. A
 * value of 1 at a position draws the theme background and text colour; any other value draws the
 * gray style. setData replaces only that array and refreshes the grid, while the names are fixed
 * at construction.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

import java.util.List;

public class SymptomAdapter extends CommandAdapter<String> {
    private TextView tv_symptom;
    private RelativeLayout symptom_bg;
    /**
     * Must have at least as many entries as items, with no null at any shown position, since
     * getView unboxes choose[position].
     */
    private Integer[] choose;

    public SymptomAdapter(Context ctx, List<String> items, Integer[] choose) {
        super(ctx);
        this.items = items;
        this.choose = choose;
    }

    public void setData(Integer[] choose) {
        this.choose = choose;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; no recycled view is reused.
        convertView = inflater.inflate(R.layout.griditem_symptom, null);
        tv_symptom = convertView.findViewById(R.id.tv_symptom);
        symptom_bg = convertView.findViewById(R.id.symptom_bg);
        tv_symptom.setText(items.get(position));

        // For example, choose {1, 0, 1} highlights the first and third names and shows the second
        // in gray.
        if (choose[position] == 1) {
            symptom_bg.setBackgroundResource(R.drawable.round_conner_bg_3_theme_color);
            tv_symptom.setTextColor(mContext.getResources().getColor(R.color.as_theme));
        } else {
            symptom_bg.setBackgroundResource(R.drawable.round_conner_bg_3_gray);
            tv_symptom.setTextColor(mContext.getResources().getColor(R.color.ecg_value_normal));
        }

        return convertView;
    }

}
