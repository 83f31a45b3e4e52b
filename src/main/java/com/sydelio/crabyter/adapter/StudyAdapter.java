/*
 * Binds each StudyItem to a row with its name and an icon: demo studies get the demo image, others
 * the subject image, and the last row gets the add image when its study type is "6".
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.StudyItem;

/**
 * 研究页适配器
 * 
 */
public class StudyAdapter extends ArrayListAdapter<StudyItem> {
	
	public StudyAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_study, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_study_title);
			holder.img_subject = (ImageView) convertView.findViewById(R.id.firstpage_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StudyItem item = getList().get(position);
		// Only the final row is tested for type "6", so an item of that type anywhere else is
		// drawn by its demo flag like any other row.
		if(position==getList().size()-1){
			if (item != null && item.getStudyType().equals("6")) {
				holder.img_subject.setImageResource(R.drawable.firstpage_add);
			} else {
				// a last row of another type is drawn like the other rows
				holder.img_subject.setImageResource(item.isIsForDemo() ? R.drawable.demo_750 : R.drawable.firsstpage_subject);
			}
		}else if(item.isIsForDemo()){
			holder.img_subject.setImageResource(R.drawable.demo_750);
		}else{
			holder.img_subject.setImageResource(R.drawable.firsstpage_subject);
		}
		holder.tv_name.setText(getList().get(position).getStudyName());
		return convertView;
	}


	static class ViewHolder {
		TextView tv_name;
		ImageView img_subject;
	}
}
