/*
 * Shows each picture category as a row with its type label above a grid of that category's
 * pictures, using the item_upload_picture layout with its delete button hidden. A category whose
 * path list is empty gets an empty label and no grid adapter. Unlike the upload adapter, it leaves
 * the grid height to the layout.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.widget.MyGridView;

public class UploadedPictureAdapter extends ArrayListAdapter<UploadPictureItem> {
	private DictionaryOpenHelper openHelper;
	public UploadedPictureAdapter(Activity context) {
		super(context);
		this.openHelper=new DictionaryOpenHelper(context);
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
			holder.tv_delete=(TextView) convertView.findViewById(R.id.item_picture_delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind, new or recycled, so no row of this adapter ever shows the delete
		// control.
		holder.tv_delete.setVisibility(View.GONE);
		// A recycled row is cleared first, so a category without paths shows no other category's
		// label or pictures.
		holder.tv_type.setText("");
		holder.lv_picture.setAdapter(null);
		if(getList().get(position).getPathList().size()>0){
			holder.tv_type.setText(getList().get(position).getPathtype());
			// PictureAdapter gets the whole item along with its path list, so the grid can read
			// the category as well as the paths.
			PictureAdapter adapter=new PictureAdapter(mContext, getList().get(position));
			adapter.setList(getList().get(position).getPathList());
			holder.lv_picture.setAdapter(adapter);
		}
		return convertView;
	}
	

	static class ViewHolder {
		TextView tv_type,tv_delete;
		MyGridView lv_picture;
	}
	 
	
}
