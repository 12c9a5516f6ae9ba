/*
 * RecyclerView holder that registers itself as its item view's click listener. It forwards each
 * click, with the holder's position, to the listener passed in; a null listener makes clicks do
 * nothing.
 */
package com.renvitia.inticaremr.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
    private MyItemClickListener mListener;

    public GridViewHolder(View itemView,  MyItemClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);

    }
    /**
     * Only onItemClick is called from this class.
     */
    public  interface  MyItemClickListener {
        public void onItemClick(View view, int postion);
        public void onDeletePic(View view , int adapterIndex) ;

    }
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getPosition());
        }

    }

}
