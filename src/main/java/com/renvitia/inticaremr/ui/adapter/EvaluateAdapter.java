/*
 * Draws a row of star icons in which the first N are filled, where N is the value passed to
 * setData alongside the list. Each call to getView inflates a new star view and compares its
 * position against N.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitia.inticaremr.R;

import java.util.List;

/**
 *evaluate星星显示
 */

public class EvaluateAdapter extends CommandAdapter<Integer> {
    ImageView evaluate_xing;
    /**
     * Number of filled stars: every item whose position is below this value gets the filled icon.
     * For example, with 5 items and a value of 3, positions 0 to 2 are filled and 3 to 4 are
     * empty.
     */
    private int position;

    public EvaluateAdapter(Context context) {
        super(context);
    }
    /**
     * Does not call notifyDataSetChanged itself, so any redraw comes from super.setData.
     */
    public void setData(List<Integer> items, int position){
        super.setData(items);
        this.position = position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.griditem_evaluate, null);
        evaluate_xing = (ImageView) view.findViewById(R.id.evaluate_xing);
        if(position<this.position){
            evaluate_xing.setImageResource(R.mipmap.xing_chose);
        }else {
            evaluate_xing.setImageResource(R.mipmap.xing);
        }
        return view;
    }
}
