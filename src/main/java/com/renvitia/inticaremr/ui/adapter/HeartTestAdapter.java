/*
 * Displays a grid of text options and highlights chosen ones in one of two modes. The int setter
 * highlights the single row whose index matches, and the array setter highlights every row whose
 * entry equals 1. Each setter records which mode is active, and the last one called decides how
 * getView reads the choice.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

/**
 *选项列表，高亮已选中的选项
 */

public class HeartTestAdapter extends CommandAdapter<String> {

    private TextView text;
    private RelativeLayout feedback_bg;
    /**
     * Integer.MAX_VALUE means no row is highlighted, since no position can equal it.
     */
    private int choseitem=Integer.MAX_VALUE;
    /**
     * One entry per item; in multi mode this array must be at least as long as the item list or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private int[] choseitems;

    private boolean isSingle=true;

    public HeartTestAdapter(Context mContext){
        super(mContext);
    }

    public void setChoseitem(int choseitem){
        this.choseitem=choseitem;
        isSingle=true;
        notifyDataSetChanged();
    }

   public void setChoseitem(int[] choseitems){
        this.choseitems=choseitems;
        isSingle=false;
       notifyDataSetChanged();
   }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view, so unchosen rows keep the layout's default background
        // without a reset.
        View view=inflater.inflate(R.layout.griditem_feedback,null);
        text=(TextView) view.findViewById(R.id.feedback);
        feedback_bg=(RelativeLayout)view.findViewById(R.id.feedback_bg);
        text.setText(items.get(position));
        if(isSingle){
            if(choseitem==position){
                feedback_bg.setBackgroundResource(R.mipmap.feedback_chose);
            }
        }else {
            if(choseitems[position]==1){
                feedback_bg.setBackgroundResource(R.mipmap.feedback_chose);
            }
        }
        return view;
    }
}
