/*
 * Base for list adapters whose rows come from one ArrayList that callers replace through setList;
 * subclasses supply only getView. The row count follows the list, and row ids are the positions.
 */
package com.sydelio.crabyter.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over an ArrayList; a null list shows no rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	private ArrayList<T> mList;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// getCount is 0 when the list is null, so the list never asks for a position then.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		// Stores the caller's list itself, so later changes the caller makes to it show only after
		// another notifyDataSetChanged.
		this.mList = list;
		notifyDataSetChanged();
	}
}
