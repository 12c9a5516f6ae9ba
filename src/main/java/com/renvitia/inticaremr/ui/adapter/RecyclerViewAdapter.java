/*
 * Supplies a RecyclerView with a fixed number of grid cells whose labels are the strings "0" to
 * count-1. When a cell is bound, its itemView gets its label as the tag. Clicks go to the listener
 * handed to each GridViewHolder when it is created.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.ui.view.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private final List<String> labels;
    private LayoutInflater mLayoutInflater;
    private GridViewHolder.MyItemClickListener mItemClickListener;
    private Context context;

    public RecyclerViewAdapter(int count, Context context) {
        // For example, count 3 gives the labels "0", "1", "2"; a negative count makes the
        // ArrayList constructor throw IllegalArgumentException.
        this.labels = new ArrayList<String>(count);
        mLayoutInflater = LayoutInflater.from(context);
        for (int i = 0; i < count; i++) {
            labels.add(String.valueOf(i));
        }
    }

    @Override
    public int getItemCount() {
        return this.labels.size();
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        holder.itemView.setTag(this.labels.get(position));
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = this.mLayoutInflater.inflate(R.layout.image_add_gridview_items, parent, false);
        // The listener is captured when the holder is created, so setOnItemClickListener must be
        // called before cells are created for them to use it.
        return new GridViewHolder(item, this.mItemClickListener);
    }

    public void setOnItemClickListener(GridViewHolder.MyItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
