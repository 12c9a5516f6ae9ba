/*
 * Base for these list adapters. It holds the item list, context and layout inflater, and supplies
 * count, item and id to BaseAdapter, so subclasses only write getView. Every mutator calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater inflater;
	protected List<T> items;

	public CommandAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		items = new ArrayList<T>();
	}

	public void setData(List<T> data) {
		// Keeps the caller's list by reference, so addData and deleteData change that same list
		// and throw if it cannot be modified.
		items = data;
		notifyDataSetChanged();
	}
	
	public void deleteData(int position){
		items.remove(position);
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	public void addData(T data) {
		items.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list passed to setData counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are inserted or deleted.
		return position;
	}

}
