/*
 * Binds each item to a one-text row showing its aename_cn value, reusing inflated rows through a
 * ViewHolder kept in the view tag.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.AectcaeItem;

public class DoctorToolAectcaeAdapter extends ArrayListAdapter<AectcaeItem> {

	
    public DoctorToolAectcaeAdapter(Activity context) {
		super(context);
		
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.listview_item_doctor_toolaectcae, null);
				holder = new ViewHolder();
				holder.tv_aectcaeName = (TextView) convertView.findViewById(R.id.tv_aectcaeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are looked up by position in the adapter's list, so the position must be within its
		// size.
		AectcaeItem item = getList().get(position);
		holder.tv_aectcaeName.setText(item.getAename_cn());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_aectcaeName;
	}

}
