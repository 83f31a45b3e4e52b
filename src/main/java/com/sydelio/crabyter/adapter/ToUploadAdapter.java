/*
 * Shows one row per UploadPictureItem group, each with its type label and a nested grid driven by
 * a fresh PictureAdapter over the group's paths. Delete-mode state lives here in isdeleted and
 * alldeleted and is pushed into each child adapter on every bind, so notifyDataSetChanged is how
 * mode changes reach the check boxes. Only row 0 carries the delete, select-all and cancel
 * buttons. They drive a two-tap flow: the first delete tap enters delete mode, and a later one
 * queries the pictures marked 1, confirms, deletes them and reports the group through
 * DeleteRefresh.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.widget.MyGridView;

import java.util.ArrayList;

public class ToUploadAdapter extends ArrayListAdapter<UploadPictureItem> {

    private boolean isdeleted = false;// 判断GridView中CheckBox是否显示
    /**
     * Whether select-all is on; it is pushed into every child adapter through setAlldelete and
     * flipped by the select-all button.
     */
    private boolean alldeleted = false;
   
    /**
     * Told the group code and row position after a confirmed deletion succeeds.
     */
    private DeleteRefresh delete;
   

    private DictionaryOpenHelper openHelper;

    public ToUploadAdapter(Activity context,DeleteRefresh delete ) {
        super(context);

        openHelper = new DictionaryOpenHelper(context);// 初始化数据库

        this.delete = delete;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	ViewHolder holder = null;
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_upload_picture, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.item_picture_type);
            holder.lv_picture = (MyGridView) convertView.findViewById(R.id.item_picture_lv);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.item_picture_delete_btn);
            holder.tv_all = (TextView) convertView.findViewById(R.id.item_picture_all_btn);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.item_picture_cancel_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       
        

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        final ViewHolder holder1 = holder;
       
        // A recycled row is cleared first, so a group without paths keeps no other group's label,
        // pictures or buttons.
        holder.tv_type.setText("");
        holder.lv_picture.setAdapter(null);
        holder.tv_delete.setVisibility(View.GONE);
        holder.tv_all.setVisibility(View.GONE);
        holder.tv_cancel.setVisibility(View.GONE);
        // A group with no paths stays blank after the reset above: no label, grid, buttons or new
        // listeners.
        if(getList().get(position).getPathList().size()>0){
        	holder.tv_type.setText(getList().get(position).getPathtype());
            
            // A new child adapter is built on every bind, so its flags come only from the two
            // fields here, set just below before it is attached.
            final PictureAdapter adapter = new PictureAdapter(mContext,getList().get(position));
            
            adapter.setList(getList().get(position).getPathList());

            
            // The action buttons belong to row 0 only; select-all and cancel show there only in
            // delete mode.
            if (position==0) {
                holder.tv_delete.setVisibility(View.VISIBLE);
                if (isdeleted) {
                    holder.tv_all.setVisibility(View.VISIBLE);
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv_all.setVisibility(View.GONE);
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_delete.setVisibility(View.GONE);
            }
            adapter.setdelete(isdeleted);
            adapter.setAlldelete(alldeleted);
            holder.lv_picture.setAdapter(adapter);
            

            final float density = metrics.density;

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isdeleted = true;
                    notifyDataSetChanged();
                    // notifyDataSetChanged does not rebind this row before this check, so tv_all
                    // still shows the old state. On the first tap it is hidden and only the block
                    // below runs, showing select-all and cancel; on a later tap it is visible and
                    // the deletion prompt runs.
                    if (holder1.tv_all.getVisibility() == View.VISIBLE) {

                       // Passing 1 returns the paths of this group and study that the check boxes
                       // have marked for deletion.
                       final ArrayList<String> pathList = openHelper.databaseHelper.QueryUploadDelete(getList().get(position).getCode(),getList().get(position).getStudyid(), 1);
                        if(pathList.size()>0){
                        	SweetAlertDialog sd = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                        	.setTitleText("删除选中的图片?")
                        	.setContentText("")
                        	.setCancelText("取消").setConfirmText("删除图片")
                        	.showCancelButton(true)
                        	.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        		
                        		@Override
                        		public void onClick(SweetAlertDialog sDialog) {
                        			sDialog.dismiss();
                        			// Declining clears the marks, so nothing stays selected for a
                        			// later delete.
                        			for (String path : pathList) {
                        				openHelper.databaseHelper.UpdatePicture(path, 0);
                        			}
                        		}
                        	})
                        	.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        		
                        		@Override
                        		public void onClick(SweetAlertDialog sDialog) {
                        			sDialog.setTitleText("已删除")
                                    .setContentText("")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        			// Deletion runs only on confirmation, after the dialog has
                        			// switched to its success state; delete mode is reset and the
                        			// owner told only when the database reports success.
                        			boolean deletestate = openHelper.databaseHelper.DeleteUploadPicture(pathList);

                        			if (deletestate) {
                        				isdeleted = false;
                        				holder1.tv_all.setVisibility(View.GONE);
                        				holder1.tv_cancel.setVisibility(View.GONE);
                        				alldeleted = false;

                        				delete.onRefresh(getList().get(position).getCode(), position);
                        			}
                        		}
                        	});
                        	
                        	sd.show();
                        	
                        }else {
                        	Toast.makeText(mContext, "请选择需要删除的图片", Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                    // The delete button can only be tapped while visible, so this block runs on
                    // every tap and keeps select-all and cancel shown while the group has
                    // pictures.
                    if (holder1.tv_delete.getVisibility() == View.VISIBLE) {
                        if (position==0) {
                            if (getList().get(position).getPathList().size() > 0) {
                                holder1.tv_all.setVisibility(View.VISIBLE);
                                holder1.tv_cancel.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(mContext, "该病例下暂时没有图片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {

            	@Override
            	public void onClick(View v) {
            		isdeleted = false;
            		alldeleted = false;
            		  notifyDataSetChanged();
            		  
            		  // Leaving delete mode unmarks every picture this group had marked, so a
            		  // later delete starts from an empty selection.
            		  final ArrayList<String> pathList = openHelper.databaseHelper.QueryUploadDelete(getList().get(position).getCode(),getList().get(position).getStudyid(), 1);
            		  if (pathList.size() > 0) {
            			  for (String path : pathList) {
            				  openHelper.databaseHelper.UpdatePicture(path, 0);
            			  }
            		  }
            		  holder1.tv_all.setVisibility(View.GONE);
            		  holder1.tv_cancel.setVisibility(View.GONE);
            	}
            });

            holder.tv_all.setOnClickListener(new View.OnClickListener() {

            	@Override
            	public void onClick(View v) {
            		System.out.println("upload====all执行");
            		// Toggles select-all by writing 1 or 0 for every picture of this group and
            		// study, then flipping alldeleted; the redraw waits for the next layout pass,
            		// by which time the new value is set.
            		if (alldeleted) {
            			openHelper.databaseHelper.UpdateAllPicture(getList().get(position).getCode(),getList().get(position).getStudyid(), 0);
            			notifyDataSetChanged();
            			alldeleted = false;
            		} else {

            			openHelper.databaseHelper.UpdateAllPicture(getList().get(position).getCode(),getList().get(position).getStudyid(), 1);
            			notifyDataSetChanged();
            			alldeleted = true;
            		}

            	}
            });
             
            
            }
                
        return convertView;
    }

   
    static class ViewHolder {
        TextView tv_type;
        MyGridView lv_picture;
        TextView tv_delete;
        TextView tv_all;
        TextView tv_cancel;
    }

    /**
     * Implemented by the owner to reload a group after its marked pictures are deleted; position
     * is the row index in this adapter.
     */
    public interface DeleteRefresh {
        void onRefresh(String medicalCode,int position);
    }

    public interface isDeleteRefresh {
        void ondeleteRefresh(boolean isDelete);
    }
   
}
