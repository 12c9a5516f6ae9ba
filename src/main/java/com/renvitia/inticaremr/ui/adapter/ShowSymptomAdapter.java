/*
 * Lists symptom names as plain text rows, one per string item. getView reuses a recycled row and
 * takes its holder from the view tag, so findViewById runs only once per inflated row.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

public class ShowSymptomAdapter extends CommandAdapter<String>{


    public ShowSymptomAdapter(Context context) {
        super(context);

    }

    /**
     * Keeps the name TextView of one row so recycled rows avoid repeated lookups.
     */
    class ViewGroupHolder {
        TextView name;

        public ViewGroupHolder(View view){
            name = view.findViewById(R.id.tv_name);

        }

    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewGroupHolder holder;

        if (view == null){
            view = inflater.inflate(R.layout.symptom_group_layout, null);
            holder = new ViewGroupHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewGroupHolder) view.getTag();
        }

        holder.name.setText(items.get(position));

        return view;

    }

}
