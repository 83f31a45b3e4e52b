package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.wy.widget.MyGridView;

/**
 * Each row shows one picture category: its type label above a grid of that category's
 * pictures.
 */
public class UploadPictureAdapter extends ArrayListAdapter<UploadPictureItem> {

	public UploadPictureAdapter(Activity context) {
		super(context);
	}
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_upload_picture, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.item_picture_type);
			holder.lv_picture=(MyGridView) convertView.findViewById(R.id.item_picture_lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		float density=mContext.getResources().getDisplayMetrics().density;
		// A recycled row is cleared first, so a category without paths shows no other category's
		// label or pictures.
		holder.tv_type.setText("");
		holder.lv_picture.setAdapter(null);
		// Only categories with at least one path get a label and an inner adapter.
		if(getList().get(position).getPathList().size()>0){
			holder.tv_type.setText(getList().get(position).getPathtype());
			PictureAdapter adapter=new PictureAdapter(mContext, getList().get(position));
			adapter.setList(getList().get(position).getPathList());
			holder.lv_picture.setAdapter(adapter);
			// The grid height is fixed at 100 dp in pixels, e.g. density 2.0 gives 200 px.
			holder.lv_picture.getLayoutParams().height=(int) (100*density);
		}
		return convertView;
	}
	

	static class ViewHolder {
		TextView tv_type;
		MyGridView lv_picture;
	}
	
}
