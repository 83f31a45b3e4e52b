/*
 * Lists the current study's uploaded patients from the local database, then asks the server for
 * each one's upload status. load fills the adapter from the database and starts StatusAsyncTask,
 * using each row's name as its patient code. The task refills infoSet, which is the same set
 * object the adapter was given, and the adapter redraws. Row taps send the name to the host
 * activity, which onAttach requires to be an OnChangeListener. The adapter talks back through
 * handler.
 */
package com.sydelio.crabyter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.UploadedAdapter;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.UploadedInfo;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The current study's uploaded patients, with each one's status from the server. A tap hands the
 * patient code to the host.
 */
public class UploadedFragment extends Fragment {

	private ListView lv_uploaded;
	private UploadedAdapter adapter;
	private DictionaryOpenHelper openHelper;
	/**
	 * The adapter holds this set by reference, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private final Set<ImageUploadInfo> infoSet = new HashSet<ImageUploadInfo>();
	private UploadedAdapter.OnChangeListener changeListener;

	/**
	 * The adapter's messages: a position expands that row, -1 reloads the list.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message without "position" reads as 0, the first row.
			int position = msg.getData().getInt("position");
			// The position goes to the adapter in both cases, -1 included, before the list is
			// reloaded or redrawn.
			adapter.countenposition(position);
			if (position == -1) {
				load();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uploaded, container, false);
		lv_uploaded = (ListView) view.findViewById(R.id.fragment_uploaded_lv);
		openHelper = new DictionaryOpenHelper(getActivity());
		// onAttach runs before onCreateView, so changeListener is already set when the adapter
		// receives it.
		adapter = new UploadedAdapter(getActivity(), changeListener, infoSet, handler);
		lv_uploaded.setAdapter(adapter);
		lv_uploaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeListener.onChange(((UploadedInfo) parent.getItemAtPosition(position)).getName());
			}
		});
		load();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			changeListener = (UploadedAdapter.OnChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnChangeListener");
		}
	}

	private void load() {
		ArrayList<UploadedInfo> list = openHelper.databaseHelper.QueryUploaded(CommAppContext.getStudyid());
		adapter.setList(list);
		// With no rows, no request is sent, so infoSet keeps whatever statuses it held before.
		if (!list.isEmpty()) {
			String[] codes = new String[list.size()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = list.get(i).getName();
			}
			StatusAsyncTask task = new StatusAsyncTask(codes);
			task.setDialogCancel(getActivity(), false, "", task);
			task.execute();
		}
	}

	private class StatusAsyncTask extends BaseAsyncTask {
		private final String[] codes;

		StatusAsyncTask(String[] codes) {
			this.codes = codes;
		}

		@Override
		public String networkRequests() {
			return results = AppClient.GetUploadInfo(CommAppContext.getStudyid(), codes);
		}

		@Override
		public void handleResponse() {
			ArrayList<ImageUploadInfo> infos = JsonParser.getUploadedInfo(results);
			// When parsing yields null, the old statuses stay on screen.
			if (infos != null) {
				infoSet.clear();
				infoSet.addAll(infos);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
