/*
 * Binds message items to list rows: each row shows the subject, a reformatted publish time and the
 * body, greyed out once the item is read, with a footer view shown only under the last row. Row
 * views are inflated once and reused through a ViewHolder kept in the view's tag, so each call has
 * to reset every field it sets, including visibility and colours, or a reused row would keep the
 * previous item's state.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.DoctorMessageItem;
import com.sydelio.crabyter.common.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoctorMessageAdapter extends ArrayListAdapter<DoctorMessageItem> {

	public DoctorMessageAdapter(Activity context) {
		super(context);

	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_doctormsg, null);
			holder = new ViewHolder();
			holder.tv_message_subject = (TextView) convertView.findViewById(R.id.tv_message_subject);
			holder.tv_message_publishdatetime = (TextView) convertView.findViewById(R.id.tv_message_publishdatetime);
			holder.tv_message_body = (TextView) convertView.findViewById(R.id.tv_message_body);
			holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_message_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("message adapter==="+getList().size());
		DoctorMessageItem item =getList().get(position);
		holder.tv_message_subject.setText(item.getSubject());
		
		// Stays empty when the publish time is empty or cannot be parsed, so the row then shows a
		// blank time instead of failing.
		String dateStr = "";
	    // 设置日期显示格式
	    SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date mDate;
	    try {
	    	// The date and time in this value are separated by "T", and replacing it with a space
	    	// lets the pattern above parse it; because DateFormat.parse(String) need not consume
	    	// the whole text, any trailing fraction or zone suffix is ignored and drops out when
	    	// the date is formatted again.
	    	String oldDateStr = item.getPublishDateTime();
	        if (!StringUtils.isEmpty(oldDateStr)) {
	            //T格式解析
	            mDate = mSimpleDate.parse(oldDateStr.replace("T", " "));
	            dateStr = mSimpleDate.format(mDate);
	        }
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    holder.tv_message_publishdatetime.setText(dateStr);
	    
		holder.tv_message_body.setText(item.getBody());
		// Only the final position shows the footer; with 5 items, position 4 makes it visible and
		// positions 0 to 3 hide it, which reused rows need.
		if(position == (getList().size()-1)){
			holder.tv_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.tv_bottom.setVisibility(View.GONE);
		}
		// Both branches set all three colours, since a reused view may still carry the other
		// state's colours.
		if(item.isIsRead()){
			holder.tv_message_body.setTextColor(mContext.getResources().getColor(R.color.gray));
			holder.tv_message_publishdatetime.setTextColor(mContext.getResources().getColor(R.color.gray));
			holder.tv_message_subject.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else{
			holder.tv_message_body.setTextColor(mContext.getResources().getColor(R.color.black_text));
			holder.tv_message_publishdatetime.setTextColor(mContext.getResources().getColor(R.color.black_text));
			holder.tv_message_subject.setTextColor(mContext.getResources().getColor(R.color.black_text));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_message_subject;
		TextView tv_message_publishdatetime;
		TextView tv_message_body;
		TextView tv_bottom ;
	}

}
