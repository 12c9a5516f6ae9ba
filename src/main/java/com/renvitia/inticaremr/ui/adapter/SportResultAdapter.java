/*
 * Shows exercise-assessment results, one row per AtressTestAddBO, in one of two layouts chosen by
 * the flag passed to setData. With flag 1, each row shows a target heart-rate range and a METs
 * value. Otherwise, the item's own type decides: type 1 shows AT rate and METs, and any other type
 * shows measured and predicted distances. Rows reuse a ViewHolder stored in the view tag, and the
 * numeric texts use a typeface loaded once from an asset in the constructor.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.List;

public class SportResultAdapter extends CommandAdapter<AtressTestAddBO> {
    /**
     * Typeface.createFromAsset throws if the named asset is not present.
     */
    Typeface typeFace;
    /**
     * Display mode set by setData: 1 selects the heart-rate layout and any other value selects the
     * per-type layout; it is 0 until setData is called.
     */
    int type;
    Context context;

    public SportResultAdapter(Context ctx) {
        super(ctx);
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "DINPro-Regular.otf");
        context = ctx;
    }

    /**
     * The mode is set before the list is passed to the base setData, so rows drawn for the new
     * list use the new mode.
     */
    public void setData(List<AtressTestAddBO> data, int flag) {
        this.type = flag;
        super.setData(data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_assess, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The full upload time goes here, and a shortened copy goes to assessitem_time below.
        holder.sport_states.setText(items.get(position).getUploadTime());
        // Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss becomes
        // yyyy-MM-dd HH:mm; a shorter string makes substring throw.
        holder.assessitem_time.setText(items.get(position).getUploadTime().substring(0, 16));
        // For type 7 items, a localized suffix is appended after the name, separated by a space.
        if (items.get(position).getType() == 7) {
            String doctorName = items.get(position).getName();
            String temp = context.getResources().getString(R.string.doctor_recipe);
            holder.sport_author.setText(doctorName + " " + temp);
        } else {
            holder.sport_author.setText(items.get(position).getName());
        }

        // Mode 1 hides the sport-mode block and shows the time; the other branch does not change
        // the visibility of these two views.
        if (type == 1) {
            holder.layout_sportmode.setVisibility(View.GONE);
            holder.assessitem_time.setVisibility(View.VISIBLE);
            // For example, a min of 100 and a max of 130 show as "100~130".
            holder.assessitem_left_1.setText(items.get(position).getGoalHeartRateMin()
                    + "~" + items.get(position).getGoalHeartRateMax());
            holder.assessitem_left_1.setTypeface(typeFace);
            holder.assessitem_left_2.setText(R.string.text_sport_atrate_r);
            // Concatenating with an empty string turns the value into text.
            holder.assessitem_right_1.setText(items.get(position).getAtMets() + "");
            holder.assessitem_right_1.setTypeface(typeFace);
            holder.assessitem_right_2.setText(R.string.text_sport_atmets_r);
        } else {
            if (items.get(position).getType() == 1) { // 心肺运动试验
                holder.assessitem_date.setText("心肺运动试验");
                // The date text is set but the view stays hidden, here and in the distance branch.
                holder.assessitem_date.setVisibility(View.GONE);

                holder.assessitem_left_1.setText(items.get(position).getAtRate() + "");
                holder.assessitem_left_1.setTypeface(typeFace);
                holder.assessitem_left_2.setText(R.string.text_sport_atrate);
                holder.assessitem_right_1.setText(items.get(position).getAtMets() + "");
                holder.assessitem_right_1.setTypeface(typeFace);
                holder.assessitem_right_2.setText(R.string.text_sport_atmets);
            } else {
                // Every type other than 1 uses the distance layout; type 6 differs only in leaving
                // the date text unchanged.
                if (items.get(position).getType() == 6) {
                    holder.assessitem_date.setVisibility(View.GONE);
                } else {
                    holder.assessitem_date.setText("6分钟步行试验");
                    holder.assessitem_date.setVisibility(View.GONE);
                }
                // Distances are parsed as floats and shown to one decimal; an empty value shows
                // empty text, and a non-numeric value throws.
                if (!TextUtils.isEmpty(items.get(position).getDistance())) {
                    holder.assessitem_left_1.setText(Utils.formatFloatToString(Float.valueOf(Float.parseFloat(items.get(position).getDistance())), 1));
                } else {
                    holder.assessitem_left_1.setText("");
                }
                holder.assessitem_left_1.setTypeface(typeFace);
                holder.assessitem_left_2.setText(R.string.text_sport_six);
                // The predicted distance follows the same empty-or-parse rule as the measured
                // distance.
                if (!TextUtils.isEmpty(items.get(position).getPredictDistance())) {
                    holder.assessitem_right_1.setText(Utils.formatFloatToString(Float.valueOf(Float.parseFloat(items.get(position).getPredictDistance())), 1));
                } else {
                    holder.assessitem_right_1.setText("");
                }
                holder.assessitem_right_1.setTypeface(typeFace);
                holder.assessitem_right_2.setText(R.string.text_sport_plansix);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's views; the same holder serves both layouts, so each bind rewrites the texts
     * it uses.
     */
    static class ViewHolder {
        TextView assessitem_date, sport_states, sport_author, assessitem_left_1, assessitem_left_2, assessitem_right_1, assessitem_right_2, assessitem_time;
        LinearLayout layout_sportmode;
        LinearLayout layout_author;

        public ViewHolder(View view) {

            assessitem_date = view.findViewById(R.id.assessitem_date);
            sport_states = view.findViewById(R.id.sport_states);
            assessitem_left_1 = view.findViewById(R.id.assessitem_left_1);
            assessitem_left_2 = view.findViewById(R.id.assessitem_left_2);
            assessitem_right_1 = view.findViewById(R.id.assessitem_right_1);
            assessitem_right_2 = view.findViewById(R.id.assessitem_right_2);
            layout_sportmode = view.findViewById(R.id.layout_sportmode);
            layout_author = view.findViewById(R.id.layout_author);
            sport_author = view.findViewById(R.id.sport_author);
            assessitem_time = view.findViewById(R.id.assessitem_time);

        }
    }

}
