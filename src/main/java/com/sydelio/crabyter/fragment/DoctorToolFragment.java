/*
 * Shows the top-level tool list and routes each tap to the host activity according to the tapped
 * entry's type. initView starts one ToolAsyncTask that calls AppClient.GetTool with a null id and
 * hands the parsed list to the adapter; onAttach requires the activity to implement
 * OnMainHeadlineSelectedListener.
 */
package com.sydelio.crabyter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.DoctorToolAdapter;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DoctorToolFragment extends Fragment implements View.OnClickListener {
	private DoctorToolAdapter doctorToolAdapter;
	private List<DoctorToolItem> tool_list;
	private ListView lv_doctor_tool;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_tool, container,
				false);
		initView(view);
		return view;
	}

	private OnMainHeadlineSelectedListener mCallback;

	AdapterView.OnItemClickListener doctorToolListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView mListView = (ListView) parent;
			DoctorToolItem mNewsInfo = (DoctorToolItem) mListView
					.getItemAtPosition(position);
			// Codes passed to the host: "folder" gives 1 with the entry's getCategory01() value,
			// "html" gives 2 and "apphtml" gives 3, both with an empty category; any other type is
			// ignored. getFiletype() must not be null.
			if (mNewsInfo.getFiletype().equals("folder")) {
				mCallback.onArticleSelected(
						1,mNewsInfo.getCategory01(),mNewsInfo);
			} else if(mNewsInfo.getFiletype().equals("html")){
				mCallback.onArticleSelected(
						2,"",mNewsInfo);
			}
			else if(mNewsInfo.getFiletype().equals("apphtml")){
				mCallback.onArticleSelected(
						3,"",mNewsInfo);
			}

			
		}

	};

	private void initView(View view) {
		lv_doctor_tool = (ListView) view.findViewById(R.id.lv_doctor_tool);
		
			if (doctorToolAdapter == null) {
				doctorToolAdapter = new DoctorToolAdapter(
						getActivity());
			}
		
		tool_list = new ArrayList<DoctorToolItem>();
		lv_doctor_tool.setAdapter(doctorToolAdapter);
		lv_doctor_tool.setOnItemClickListener(doctorToolListener);

		ToolAsyncTask toolAsyncTask = new ToolAsyncTask(
				1025);
		// Passes true, where the detail and message fragments pass false.
		toolAsyncTask.setDialogCancel(getActivity(), true, "", toolAsyncTask);
		toolAsyncTask.execute();
	}

	private class ToolAsyncTask extends BaseAsyncTask {
		private int type;

		public ToolAsyncTask(int type) {
			this.type = type;
		}

		@Override
		public String networkRequests() {
			if (this.type == 1025) {
				// The null id is what separates this request from the detail fragment's, which
				// passes its toolId argument to the same call.
				results = AppClient.GetTool(null);

			}
			return results;
		}
		
		@Override
		public void handleResponse() {
			if (this.type == 1025) {

					// GetTool must return an ArrayList at runtime for the cast; the adapter
					// receives the new list each time a response arrives.
					tool_list = JsonParser.GetTool(results);
					doctorToolAdapter
							.setList((ArrayList<DoctorToolItem>) tool_list);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * activity切换Fragment
	 */
	public interface OnMainHeadlineSelectedListener {
		// 点击列表
		public void onArticleSelected(int position,String category,DoctorToolItem mDoctorToolItem);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 主页面切换Fragment
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException naming it.
			mCallback = (OnMainHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

	}

}
