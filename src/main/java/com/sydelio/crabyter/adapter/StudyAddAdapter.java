/*
 * Lists studies that can be added, each with a details link and an add button. The details link
 * hands a new CrfFragment and the study's introduction URL to the OnStudyChangeListener supplied
 * by the owner. The add button asks for confirmation in a SweetAlertDialog, then runs
 * AddAsyncTask. That task sends the study through AppClient.AddStudy and, on a result of 1,
 * removes the row and re-renders the list. Any other result shows the server's error message.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.fragment.CrfFragment;
import com.sydelio.crabyter.fragment.StudyFragment;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

/**
 * 添加研究
 * 
 */
public class StudyAddAdapter extends ArrayListAdapter<StudyItem> {
	/**
	 * Must not be null, since the details link calls it directly.
	 */
	private StudyFragment.OnStudyChangeListener changeListener;

	public StudyAddAdapter(Activity context, StudyFragment.OnStudyChangeListener changeListener) {
		super(context);
		this.changeListener = changeListener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_study_add, null);
			holder = new ViewHolder();
			holder.tv_add = (TextView) convertView.findViewById(R.id.item_study_add_btn);
			holder.tv_crf = (TextView) convertView.findViewById(R.id.item_study_add_crf);
			holder.tv_title = (TextView) convertView.findViewById(R.id.item_study_add_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured final for the listeners set below; each bind replaces those listeners, so a
		// recycled row never acts on an older study.
		final StudyItem item = getList().get(position);
		if (item != null) {
			holder.tv_title.setText(item.getStudyName());
		}

		holder.tv_crf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeListener.onstudyChange(new CrfFragment(), item.getIntroductionUrl());
			}
		});

		holder.tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintdialog(item, position);
			}
		});

		return convertView;
	}

	private void hintdialog(final StudyItem item, final int pos) {
		final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext,
				SweetAlertDialog.WARNING_TYPE).setTitleText("确认添加新课题").setContentText("")
				.setCancelText("  否     ").setConfirmText("  是    ").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						AddAsyncTask mTask = new AddAsyncTask(item, pos);
						mTask.setDialogCancel(mContext, true, "", mTask);
						mTask.execute();
					}
				});
		sweetAlertDialog.show();
	}

	private class AddAsyncTask extends BaseAsyncTask {
		private StudyItem item;
		private int position;

		public AddAsyncTask(StudyItem item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public String networkRequests() {
			// The response string is kept in results for handleResponse; a null or empty response
			// leaves the list unchanged and shows no message.
			return results = AppClient.AddStudy(item);
		}

		@Override
		public void handleResponse() {

			if (results != null && !results.equals("")) {
				if (results != null && !results.equals("")) {
					CallResult r = JsonParser.getCallResult(results);

					if (r.getCallResult() == 1) {
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
						// The row is removed by the position captured when it was bound, and
						// notifyDataSetChanged then redraws the shorter list.
						getList().remove(position);
						notifyDataSetChanged();

					} else {
						Toast.makeText(context, r.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	static class ViewHolder {
		TextView tv_add;// 添加研究
		TextView tv_crf;// 项目详情
		TextView tv_title;// 项目名称
	}
}
