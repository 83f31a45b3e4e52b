/*
 * Binds each ImageToUploadInfo of one upload group to a grid cell: the picture is loaded from its
 * path through FinalBitmap, a tap opens BigPictureActivtiy with that path and the owning
 * UploadPictureItem, and a check box marks the picture in the local database. The owning list
 * adapter turns the boxes on with setdelete and forces their state with setAlldelete. Both flags
 * are read on every bind, so each setter re-renders the grid. Ticking or clearing a box writes 1
 * or 0 for that path through UpdatePicture, and ToUploadAdapter later queries those marks to
 * decide what to delete.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.ImageToUploadInfo;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.sydelio.crabyter.ui.BigPictureActivtiy;
import com.wy.widget.RemoteImageView;

import net.tsz.afinal.FinalBitmap;

public class PictureAdapter extends ArrayListAdapter<ImageToUploadInfo> {

	FinalBitmap fBitmap;
	/**
	 * While false the boxes are hidden and setChecked is not called, so a recycled box keeps
	 * whatever checked state it last had.
	 */
	private boolean isdelete = false;

	/**
	 * Only read while isdelete is true: true binds every box checked, false binds every box
	 * unchecked, so hand-made ticks are redrawn as cleared on the next re-render.
	 */
	public boolean Alldelete=false;
	DictionaryOpenHelper openHelper;
	private UploadPictureItem item;

	public PictureAdapter(Activity context,UploadPictureItem item) {
		super(context);
		this.item=item;
		fBitmap = FinalBitmap.create(context);// 初始化FinalBitmap模块
		openHelper = new DictionaryOpenHelper(context);// 初始化数据库
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_picture, null);
			holder = new ViewHolder();
			holder.img_picture = (RemoteImageView) convertView.findViewById(R.id.item_picture_img);
			holder.img_delete = (CheckBox) convertView.findViewById(R.id.item_picture_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = getList().get(position).getPath();

		if (isdelete) {
			holder.img_delete.setVisibility(View.VISIBLE);
		} else {
			holder.img_delete.setVisibility(View.GONE);
		}
		// A recycled cell still holds the listener of its old position, so it is cleared before
		// setChecked; the box is bound below with a listener for this position's path.
		holder.img_delete.setOnCheckedChangeListener(null);
		// Because the listener is detached at this point, forcing a box checked or unchecked
		// changes only what is shown, not the database marks; select-all writes those marks itself
		// in ToUploadAdapter through UpdateAllPicture.
		if (isdelete) {
			if (Alldelete) {
				holder.img_delete.setChecked(true);
				
			} else {
				holder.img_delete.setChecked(false);
			}
		}
		fBitmap.display(holder.img_picture,getList().get(position).getPath() );

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics metrics =mContext.getResources().getDisplayMetrics();
		float density = metrics.density;

		// 勾选状态保存至数据库
		holder.img_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The mark is keyed by the picture path read at click time, so the same
					// picture shown in another cell shares one mark.
					openHelper.databaseHelper.UpdatePicture(getList().get(position).getPath(), 1);
				} else {
					openHelper.databaseHelper.UpdatePicture(getList().get(position).getPath(), 0);
				}
			}
		});

		// 点击查看大图
		holder.img_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(mContext, BigPictureActivtiy.class);
				// The path picks the picture to show, and the whole group item travels with it as
				// the second extra.
				intent2.putExtra("pictureurl", getList().get(position).getPath());
				intent2.putExtra("picture",item);
				mContext.startActivity(intent2);
			}
		});

		return convertView;

	}
	
	//ToUpLoadAdapter中删除按钮点击，CheckBox显示
		public void setdelete(boolean isdelete){
			this.isdelete=isdelete;
			notifyDataSetChanged();
			
		}
		
		public void setAlldelete(boolean Alldelete){
			this.Alldelete=Alldelete;
			notifyDataSetChanged();
		}

	static class ViewHolder {
		RemoteImageView img_picture;
		CheckBox img_delete;
	}
}
