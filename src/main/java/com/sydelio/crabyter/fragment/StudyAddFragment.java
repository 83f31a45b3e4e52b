/*
 * Shows the studies the server currently offers, on a screen pushed onto the back stack. Each
 * onResume starts a StudyAsyncTask. The task fetches the list through AppClient, parses it with
 * JsonParser into the shared list and hands that list to the StudyAddAdapter. The host activity's
 * OnStudyChangeListener, captured in onAttach, goes to the adapter when the view is built.
 */
package com.sydelio.crabyter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.StudyAddAdapter;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;

public class StudyAddFragment extends Fragment implements View.OnClickListener{
	
	
	private LinearLayout lay_back;
	private ListView lv_study;
	private StudyAddAdapter adapter;
	private StudyFragment.OnStudyChangeListener changeListener;
	/**
	 * Backing data for the adapter; it is replaced only when a fetch yields at least one study.
	 */
	private ArrayList<StudyItem> list = new ArrayList<StudyItem>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_add, container, false);
		initView(view);
		return view;
	}
	
	

	@SuppressLint("InlinedApi")
	private void initView(View view){
		lay_back= (LinearLayout) view.findViewById(R.id.study_add_detail_back);
		lv_study=(ListView) view.findViewById(R.id.fragment_study_add);
		// changeListener is already set here because onAttach runs before onCreateView in the
		// fragment lifecycle.
		adapter=new StudyAddAdapter(getActivity(),changeListener);
		lay_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to whichever screen added this fragment to the back stack.
				getFragmentManager().popBackStack();
			}
		});
		lv_study.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		System.out.println("测试onpause被执行");
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Runs on every resume, so coming back to this screen always refetches the list.
		GetAvailableStudies();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("测试onstop被执行");	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching to an activity that does not implement the listener fails at once with a
			// ClassCastException.
			changeListener=(StudyFragment.OnStudyChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	/**
	 * @category 网络加载
	 * @category 查询数据
	 */
	private void GetAvailableStudies() {
		StudyAsyncTask task = new StudyAsyncTask();
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
	
	private class StudyAsyncTask extends BaseAsyncTask {
		public StudyAsyncTask() {
		}

		@Override
		public String networkRequests() {
			// The raw response string is kept in results, which handleResponse reads afterwards.
			results = AppClient.getAvailableStudies();
			return results;
		}

		@Override
		public void handleResponse() {
			System.out.println("faq===" + results);
			// A null or empty response skips parsing and leaves the previous entries in place.
			if (results != null && !results.equals("")) {
				ArrayList<StudyItem> lists = JsonParser.getStudylist(results);

				// A non-empty result replaces the old entries; an empty one keeps them and only
				// shows a toast.
				if (lists.size() > 0) {
					list.clear();
					list.addAll(lists);
		
					adapter.setList(list);
				} else {
					Toast.makeText(context, "可选课题为空", Toast.LENGTH_SHORT).show();
				}
			}

			// Runs on every path, so the adapter redraws even when the data did not change.
			adapter.notifyDataSetChanged();
		}

	}

}
