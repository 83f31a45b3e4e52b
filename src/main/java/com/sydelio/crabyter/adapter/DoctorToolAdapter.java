/*
 * Binds tool entries to list rows showing a title, a right arrow for folders and a footer under
 * the last row, reusing inflated rows through a ViewHolder stored in the view tag.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.common.util.StringUtils;

public class DoctorToolAdapter extends ArrayListAdapter<DoctorToolItem> {
	private Context context;
	public DoctorToolAdapter(Activity context) {
		super(context);
		this.context =context;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_doctortool, null);
			holder = new ViewHolder();
			holder.tv_tool_title = (TextView) convertView.findViewById(R.id.tv_tool_title);
			holder.img_right = (ImageView) convertView.findViewById(R.id.listview_doctortools_right);
			holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_tool_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorToolItem item = getList().get(position);
		// The title is the most specific non-empty category: 03 wins over 02, which wins over 01;
		// with 01 and 02 set and 03 empty the title is category 02, and with all three empty it
		// stays blank.
		String category= "";
		if(!StringUtils.isEmpty(item.getCategory03())){
			category = item.getCategory03();
		}else if(!StringUtils.isEmpty(item.getCategory02())){
			category = item.getCategory02();
		}else if(!StringUtils.isEmpty(item.getCategory01())){
			category = item.getCategory01();
		}
		holder.tv_tool_title.setText(category);
		if(item!=null){
			// Only a file type of exactly "folder" shows the arrow; every other type hides it,
			// which also resets reused rows.
			if(item.getFiletype().equals("folder")){
				holder.img_right.setVisibility(View.VISIBLE);
			}else{
				holder.img_right.setVisibility(View.GONE);
			}
		}
		// The footer is visible only at the last index, for example position 9 of a 10-item list.
		if(position ==(getList().size()-1)){
			holder.tv_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.tv_bottom.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView tv_tool_title;
		ImageView img_right;
		TextView tv_bottom;
	}

}
