/*
 * Binds each uploaded record to a row showing its name, date, upload-state icon and a status
 * label, found by matching the record name against patient codes in the caller's ImageUploadInfo
 * set. Every bind queries the database for the record's stored picture paths, and a row shows its
 * picture grid only when it has paths and its position equals clickposition. Tapping the picture
 * icon only posts a message with what=1 and the position to the caller's Handler, so the row
 * expands only after countenposition is called and the list is rebound. Confirmed deletion removes
 * the row's paths from the database and posts what=1 with position -1.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.UploadedInfo;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.widget.MyGridView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class UploadedAdapter extends ArrayListAdapter<UploadedInfo> {

	private OnChangeListener changeListener;
	/**
	 * The caller's set, kept by reference in the constructor and read on every bind, so changes
	 * the caller makes to it show up at the next bind.
	 */
	private Set<ImageUploadInfo> infoSet=new TreeSet<ImageUploadInfo>();
	private DictionaryOpenHelper openHelper;
	/**
	 * Receives the expand and delete messages; the constructor replaces this default with the
	 * caller's handler.
	 */
	private Handler handler=new Handler();
	/**
	 * -1 means no row is expanded. It is set through countenposition, and back to -1 when the user
	 * collapses the row.
	 */
	private int clickposition=-1;

	public UploadedAdapter(Activity context,OnChangeListener changeListener,Set<ImageUploadInfo> infoSet,Handler handler) {
		super(context);
		this.openHelper=new DictionaryOpenHelper(context);
		this.changeListener=changeListener;
		this.infoSet=infoSet;
		this.handler=handler;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_uploaded, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.item_uploaded_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_uploaded_name);
			holder.tv_picture=(ImageView) convertView.findViewById(R.id.item_uploaded_picture);
			holder.tv_state=(ImageView) convertView.findViewById(R.id.item_uploaded_state);
			holder.lay_detail=(LinearLayout) convertView.findViewById(R.id.item_uploaded_detail);
			holder.gv_piccture=(MyGridView) convertView.findViewById(R.id.item_uploaded_picture_gv);
			holder.btn_delete=(ImageView) convertView.findViewById(R.id.item_uploaded_delete);
			holder.tv_pc=(TextView) convertView.findViewById(R.id.item_uploaded_pcstate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can read this row's record.
		final UploadedInfo info=getList().get(position);
		holder.tv_name.setText(info.getName());
		holder.tv_date.setText(info.getDate());
		// Every matching entry is visited without a break, so the last match in set order decides
		// the status label. With no match or an unknown status the label stays empty.
		holder.tv_pc.setText("");
		for(ImageUploadInfo iuinfo:infoSet){
			if(info.getName().equals(iuinfo.getPatientCode())){
				if(iuinfo.getStatus()==0){
					holder.tv_pc.setText("未录入");
				}else if(iuinfo.getStatus()==-1){
					holder.tv_pc.setText("已删除");
				}else if(iuinfo.getStatus()==1){
					holder.tv_pc.setText("已录入");
				}else if(iuinfo.getStatus()==2){
					holder.tv_pc.setText("已作废");
				}
			}
		}
		// State 0 shows the not-uploaded icon; any other value, negatives included, shows the
		// uploaded icon.
		if(info.getState()==0){
			holder.tv_state.setImageResource(R.drawable.upload_no);
		}else{
			holder.tv_state.setImageResource(R.drawable.upload_yes);
		}
		// The query runs on each bind, keyed by name and study id, and its result decides both the
		// icon and whether the row may expand.
		final ArrayList<String> pathList=openHelper.databaseHelper.QueryUploadedPicture(info.getName(), info.getStudyid(),1);
		System.out.println("clickposition===="+clickposition);
		// Example: with clickposition 3, only row 3 expands, and only if it has paths; a chosen
		// row with no paths stays collapsed.
		if(pathList.size()>0&&clickposition==position){
			PictureDetailAdapter adapter=new PictureDetailAdapter(mContext);
			adapter.setList(pathList);
			holder.gv_piccture.setAdapter(adapter);
			holder.lay_detail.setVisibility(View.VISIBLE);
			holder.tv_picture.setImageResource(R.drawable.img_uploaded);
		}else{
			holder.lay_detail.setVisibility(View.GONE);
			// Even collapsed, the icon tells whether pictures remain: no paths gives the deleted
			// icon.
			if(pathList.size()>0){
				holder.tv_picture.setImageResource(R.drawable.img_uploaded);
			}else{
				holder.tv_picture.setImageResource(R.drawable.uploaded_delete);
			}
		}
		// A final copy lets the listeners reach this row's views. The listeners are set again on
		// each bind, so a recycled row drops those of its earlier position.
		final ViewHolder holder1=holder;
		holder.tv_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pathList was captured at bind time, so the click acts on the paths as they were
				// at the last bind.
				if(pathList.size()>0){
					// Collapsing happens locally without a message, and clears clickposition so
					// a later bind keeps the row collapsed.
					if(holder1.lay_detail.getVisibility()==View.VISIBLE){
						holder1.lay_detail.setVisibility(View.GONE);
						clickposition=-1;
					}else{
						// ask the owner to expand this row
						Message msg=new Message();
						msg.what=1;
						msg.getData().putInt("position", position);
						handler.sendMessage(msg);
					}
				}else{
					Toast.makeText(mContext, "图片已删除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is deleted until the user confirms; cancel only dismisses the dialog.
				new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
			    .setTitleText("删除所有已上传图片")
			    .setContentText("")
			    .setCancelText("取消")
			    .setConfirmText("删除图片")
			    .showCancelButton(true)
			    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			        @Override
			        public void onClick(SweetAlertDialog sDialog) {
			            sDialog.dismiss();
			        }
			    })
			    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			        @Override
			        public void onClick(SweetAlertDialog sDialog) {
			            // reuse previous dialog instance, keep widget user state, reset them if you need
			            sDialog.setTitleText("已删除")
			            .setContentText("")
			            .setConfirmText("OK")
			            .showCancelButton(false)
			            .setCancelClickListener(null)
			            .setConfirmClickListener(null)
			            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			            // Deletes every path captured for this record at bind time, and nothing
			            // beyond them.
			            openHelper.databaseHelper.DeleteUploadPicture(pathList);
						// -1 collapses all rows and refreshes the list
						Message msg=new Message();
						msg.what=1;
						msg.getData().putInt("position", -1);
						handler.sendMessage(msg);
			        }
			    })
			    .show();
			}
		});
		return convertView;
	}
	
	/**
	 * Views are looked up once per inflated row and reused when the row is recycled.
	 */
	static class ViewHolder {
		TextView tv_date,tv_name,tv_pc;
		ImageView tv_picture,tv_state,btn_delete;
		LinearLayout lay_detail;
		MyGridView gv_piccture;
	}
	
	public interface OnChangeListener{
		public void onChange(String value);
	}
	
	/**
	 * Only sets the field; getView reads it on each bind, so the change shows once the list is
	 * rebound.
	 */
	public void countenposition(int i){
		clickposition=i;
	}

}
