/*
 * Lists the user's messages and hands a tapped message's id and subject to the host activity
 * through OnMessageChangeListener. Each time the view is created it starts a MessageAsyncTask,
 * which fetches messages through AppClient.GetMessage into its results field; handleResponse then
 * parses those results and fills the adapter. The host activity must implement the listener,
 * checked in onAttach.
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
import com.sydelio.crabyter.adapter.DoctorMessageAdapter;
import com.sydelio.crabyter.bean.DoctorMessageItem;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages. A tap hands the message's id and subject to the host activity.
 */
public class DoctorMessageFragment extends Fragment {

	private ListView lv_doctor_message;
	private DoctorMessageAdapter adapter;
	private OnMessageChangeListener changeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_message, container, false);
		lv_doctor_message = (ListView) view.findViewById(R.id.lv_doctor_message);
		adapter = new DoctorMessageAdapter(getActivity());
		lv_doctor_message.setAdapter(adapter);
		lv_doctor_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DoctorMessageItem item = (DoctorMessageItem) parent.getItemAtPosition(position);
				// The numeric id is sent as a string, so the host receives "42" for an id of 42.
				changeListener.onChange(String.valueOf(item.getId()), item.getSubject());
			}
		});
		// Started from onCreateView, so every recreation of the view fetches the messages again.
		MessageAsyncTask task = new MessageAsyncTask();
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, rather than on the first tap, if the host lacks the listener.
			changeListener = (OnMessageChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMessageChangeListener");
		}
	}

	/**
	 * Opens a message: its id and subject.
	 */
	public interface OnMessageChangeListener {
		public void onChange(String id, String title);
	}

	private class MessageAsyncTask extends BaseAsyncTask {
		@Override
		public String networkRequests() {
			// Stores the response in results as well as returning it, because handleResponse
			// parses it from that field.
			return results = AppClient.GetMessage(0);
		}

		@Override
		public void handleResponse() {
			List<DoctorMessageItem> list = JsonParser.GetMessages(results);
			// A null parse leaves the rows the list already shows; a list is copied into a new
			// ArrayList because setList takes that type.
			if (list != null) {
				adapter.setList(new ArrayList<DoctorMessageItem>(list));
			}
		}
	}
}
