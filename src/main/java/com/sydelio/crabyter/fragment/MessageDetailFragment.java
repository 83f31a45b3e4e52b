/*
 * Shows one message: the title comes straight from the arguments, and the body is fetched by id
 * with MessageAsyncTask, parsed by JsonParser.GetMessage and written to the detail text.
 */
package com.sydelio.crabyter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.DoctorMessageItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

public class MessageDetailFragment extends Fragment implements View.OnClickListener {

	private TextView tv_detail,tv_title;
	private String title, id;

	 private DictionaryOpenHelper openHelper;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_message_detail,
					container, false);
			initView(view);
			return view;
		
	}

	private LinearLayout lay_back;
	private void initView(View view) {
		
		tv_detail = (TextView) view.findViewById(R.id.message_detail_text);
		tv_title=(TextView) view.findViewById(R.id.message_detail_title);
		lay_back=(LinearLayout) view.findViewById(R.id.messgae_detail_back);
		lay_back.setOnClickListener(this);
		
		openHelper = new DictionaryOpenHelper(getActivity());
		
		// Both are optional String arguments, but getArguments() itself must be non-null. Without
		// an id no request starts and the body stays as laid out.
		title = this.getArguments().getString("title");
		id = this.getArguments().getString("id");
		if(title!=null)
			tv_title.setText(title);
		if(id!=null){
			MessageAsyncTask messageAsyncTask = new MessageAsyncTask(id);
			messageAsyncTask.setDialogCancel(getActivity(), false, "", messageAsyncTask);
			messageAsyncTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messgae_detail_back:
			
			// Pops the top back-stack entry.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps its own copy of the id, given at construction, for the request.
	 */
	private class MessageAsyncTask extends BaseAsyncTask {
		private String id;

		public MessageAsyncTask(String id) {
			this.id = id;
		}

		@Override
		public String networkRequests() {
			
			results = AppClient.GetMessageDetail(id);
			return results;
		}

		@Override
		public void handleResponse() {
			DoctorMessageItem mMessageMain;
				// A null reply leaves the body untouched; otherwise the parsed item must be
				// non-null, since getBody() is called on it directly.
				if(results!=null){
					mMessageMain = JsonParser.GetMessage(results);
					tv_detail.setText(mMessageMain.getBody());
				}
		}
	}

}
