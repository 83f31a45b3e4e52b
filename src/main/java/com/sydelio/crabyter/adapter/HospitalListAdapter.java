/*
 * Fills each row of the hospital suggestion list with one name string, reusing a recycled row view
 * when the list offers one.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.R;

/**
 * Hospital name suggestions, one name per row.
 */
public class HospitalListAdapter extends ArrayListAdapter<String> {

	public HospitalListAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, which the SuppressLint allows; the root's layout parameters
			// from the XML are therefore not applied.
			convertView = mContext.getLayoutInflater().inflate(R.layout.listview_item_hospital, null);
		}
		((TextView) convertView.findViewById(R.id.item_hospital_name)).setText(getList().get(position));
		return convertView;
	}
}
