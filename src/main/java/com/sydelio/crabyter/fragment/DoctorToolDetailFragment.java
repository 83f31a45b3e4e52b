/*
 * Lists the entries of one tool folder, fetched from the server each time the view is built.
 * initView reads the "title" and "toolId" arguments, wires the list to a DoctorToolDetailAdapter
 * and starts ToolAsyncTask, whose handleResponse parses the reply and hands it to the adapter.
 * Tapping an "html" row reports it to the host activity, which onAttach requires to implement
 * OnMainToolDetailHeadlineSelectedListener; onDestroy releases the adapter's receivers.
 */
package com.sydelio.crabyter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.DoctorToolDetailAdapter;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DoctorToolDetailFragment extends Fragment implements
		View.OnClickListener {
	private DoctorToolDetailAdapter doctorToolDetailAdapter;
	private List<DoctorToolItem> tool_list;
	private LinearLayout lay_back;
	private ListView lv_doctor_tool;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_tool_detail,
				container, false);
		initView(view);
		return view;
	}

	private OnMainToolDetailHeadlineSelectedListener mCallback;

	AdapterView.OnItemClickListener doctorToolDetailListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView mListView = (ListView) parent;
			DoctorToolItem mNewsInfo = (DoctorToolItem) mListView
					.getItemAtPosition(position);
			// Only "html" rows act, passed on with code 2 and category "second"; "folder" and any
			// other type are ignored. getFiletype() must not be null.
			if (mNewsInfo.getFiletype().equals("folder")) {
				// 文件夹不响应点击
			} else if (mNewsInfo.getFiletype().equals("html")) {
				mCallback.onArticleSelected(
						2,"second",mNewsInfo);
			} 

			
		}

	};

	private void initView(View view) {
		lv_doctor_tool = (ListView) view
				.findViewById(R.id.lv_doctor_tool_detail);
			// The null check keeps the same adapter when the view is rebuilt while this fragment
			// instance lives on, for example when it returns from the back stack.
			if (doctorToolDetailAdapter == null) {
				doctorToolDetailAdapter = new DoctorToolDetailAdapter(
						getActivity(), lv_doctor_tool);
			}
		tv_title = (TextView) view.findViewById(R.id.tv_doctor_tool_detail);
		lay_back = (LinearLayout) view.findViewById(R.id.apptools_detail_back);
		tool_list = new ArrayList<DoctorToolItem>();
		lv_doctor_tool.setAdapter(doctorToolDetailAdapter);
		lv_doctor_tool.setOnItemClickListener(doctorToolDetailListener);

		String title = (String) this.getArguments().get("title");
		// toolId must be an Integer or absent; it goes unchanged to AppClient.GetTool, and the
		// list is reloaded on every view creation.
		Integer toolId = (Integer) this.getArguments().get("toolId");

		tv_title.setText(title);
		lay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		ToolAsyncTask toolAsyncTask = new ToolAsyncTask(
				1025, toolId);
		toolAsyncTask.setDialogCancel(getActivity(), false, "", toolAsyncTask);
		toolAsyncTask.execute();
	}

	private class ToolAsyncTask extends BaseAsyncTask {
		private int type;
		private Integer toolId;

		public ToolAsyncTask(int type) {
			this.type = type;
		}

		public ToolAsyncTask(int type, Integer toolId) {
			this.type = type;
			this.toolId = toolId;
		}

		@Override
		public String networkRequests() {
			if (this.type == 1025) {
				results = AppClient.GetTool(this.toolId);

			}
			return results;
		}

		@Override
		public void handleResponse() {
			if (this.type == 1025) {

				// GetTool must return an ArrayList at runtime for this cast; the old list is
				// replaced, not merged.
				tool_list = JsonParser.GetTool(results);
				doctorToolDetailAdapter
						.setList((ArrayList<DoctorToolItem>) tool_list);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's receivers are registered on the activity, which outlives this fragment.
		if (doctorToolDetailAdapter != null) {
			doctorToolDetailAdapter.unregisterReceivers();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 主页面切换Fragment
		try {
			// A host that does not implement the listener fails here at attach time with a message
			// naming the activity, rather than on the first tap.
			mCallback = (OnMainToolDetailHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

	}

	/**
	 * activity切换Fragment
	 */

	public interface OnMainToolDetailHeadlineSelectedListener {
		// 点击列表
		public void onArticleSelected(int position, String category,DoctorToolItem mDoctorToolItem);
	}


}
