/*
 * Shows a web page in a WebView together with a code search field whose matches appear in a
 * ListView. Typing non-empty text starts AeccodeAsyncTask, whose handleResponse parses the reply
 * into aectcae_list and feeds it to the adapter; emptying the field resets the list. Picking a
 * match writes its getAename_cn value into the field, hides the list and loads that code's Ctcae
 * page. The glokey field joins the two paths so that the text written by a pick does not start
 * another search.
 */
package com.sydelio.crabyter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.DoctorToolAectcaeAdapter;
import com.sydelio.crabyter.bean.AectcaeItem;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DoctorToolAppHtmlFragment extends Fragment implements
		View.OnClickListener {

	private LinearLayout back_report;
	private TextView tv_title;
	private TextView back_text;
	private Activity context;
	private EditText apphtml_aeccode;
	private ListView lstv_code_all;
	private WebView webview;// 网页

	/**
	 * A pick sets this just before setText, and the next onTextChanged clears it instead of
	 * searching, so the picked name itself never starts a request.
	 */
	private String glokey = null;

	private DoctorToolAectcaeAdapter doctorToolAectcaeAdapter;
	private List<AectcaeItem> aectcae_list;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_tool_apphtml, container,false);	
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		lstv_code_all=(ListView) view.findViewById(R.id.lstv_code_all);
		doctorToolAectcaeAdapter=new DoctorToolAectcaeAdapter(getActivity());
		lstv_code_all.setAdapter(doctorToolAectcaeAdapter);
		lstv_code_all
				.setOnItemClickListener(lstv_code_all_listener);
		back_report = (LinearLayout) view.findViewById(R.id.apphtml_back);
		back_report.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.apphtml_title);
		apphtml_aeccode=(EditText) view.findViewById(R.id.apphtml_aeccode);
		back_text=(TextView) view.findViewById(R.id.apphtml_back_text);
		
		webview = (WebView) view.findViewById(R.id.apphtml_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings()
		.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
		webview.getSettings().setDomStorageEnabled(true);
		// getArguments() must be non-null and hold Strings under "title" and "url", or this
		// throws.
		String title=(String) this.getArguments().get("title");
		String url= (String) this.getArguments().get("url");
		back_text.setText(title);
		webview.loadUrl(url);
		
		webview.setWebViewClient(new WebViewClient() {
			// 加载网页的url，不用默认浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return  true;
            }
        });
		 
		 apphtml_aeccode.setOnKeyListener(new View.OnKeyListener() {  
			 
             // Every DEL key event empties the whole field and is consumed, so one press clears
             // the entry rather than one character; the empty text then runs the watcher's empty
             // branch.
             public boolean onKey(View v, int keyCode, KeyEvent event) {  
                 
            	 boolean result=false;  
                 if (keyCode == KeyEvent.KEYCODE_DEL) {
                	 apphtml_aeccode.setText("");
                	 result=true;
                 }  
                 return result;  
             }  
         });  
		 
		 apphtml_aeccode.addTextChangedListener(new TextWatcher(){

			 String key;
				// This adapter belongs to the watcher and is separate from the fragment's
				// doctorToolAectcaeAdapter field; it is created on first use in the empty-field
				// branch.
				DoctorToolAectcaeAdapter doctorToolAectcaeAdapter = null;
				ArrayList<String> list = null;
			
				@Override
				public void afterTextChanged(Editable s) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
					
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					// The text is trimmed, so spaces alone count as empty. Example: a pick calls
					// setText(name) while glokey is set, so this clears glokey and skips the
					// search; the next keystroke finds glokey null, shows the list and searches.
					key = apphtml_aeccode.getText().toString().trim();
					if (key != null && !"".equals(key.trim())) {// 如果搜索框中存在数据
					
						if(glokey!=null){
							
							glokey = null;
							
						}else{
							lstv_code_all.setVisibility(View.VISIBLE);
						//网络请求
						searchAeccode(key);
						
					}
						
					}  else {// 如果搜索框中不存在数据
						// This branch fills the watcher's own adapter with aectcae_list, which is
						// null right after a pick.
						list = null;

						if (doctorToolAectcaeAdapter == null) {
							doctorToolAectcaeAdapter = new DoctorToolAectcaeAdapter(
									getActivity());
						}

						doctorToolAectcaeAdapter
								.setList((ArrayList<AectcaeItem>) aectcae_list);
						lstv_code_all.setAdapter(doctorToolAectcaeAdapter);
						doctorToolAectcaeAdapter.notifyDataSetChanged();
						
					}

					
					
				}
				
		 });
		 
		
	}
	
	
	AdapterView.OnItemClickListener lstv_code_all_listener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView mListView = (ListView) parent;
			AectcaeItem aectcaeItem = (AectcaeItem) mListView.getItemAtPosition(position);
			
			if(aectcaeItem!=null){
				lstv_code_all.setVisibility(View.GONE);
				
				String aename=aectcaeItem.getAename_cn();
				
				// Must come before setText, which runs onTextChanged synchronously; that is where
				// glokey suppresses the search.
				glokey = aename;				
				apphtml_aeccode.setText(aename);
				apphtml_aeccode.setSelection(aename.length());
				aectcae_list=null;
				
				// The page address comes from AppClient.getPageUrl, given "Ctcae?aeccode=" plus
				// the item's code.
				webview.loadUrl(AppClient.getPageUrl("Ctcae?aeccode="+aectcaeItem.getAecode()));
			}
		}
	};

	/**
	 * Each call starts a new request and nothing here cancels earlier ones, so every response that
	 * arrives replaces aectcae_list and the list contents in turn.
	 */
	public void searchAeccode(String key) {
		AeccodeAsyncTask aeccodeAsyncTask = new AeccodeAsyncTask(
				1026, key);
		aeccodeAsyncTask.setDialogCancel(getActivity(), false, "",
				aeccodeAsyncTask);
		aeccodeAsyncTask.execute();
		

	}

	/**
	 * Request code 1026 selects the code lookup; results, inherited from BaseAsyncTask, carries
	 * the reply from networkRequests to handleResponse.
	 */
	private class AeccodeAsyncTask extends BaseAsyncTask {
		private int type;
		private String aeccode;

		public AeccodeAsyncTask(int type, String aeccode) {
			this.type = type;
			this.aeccode = aeccode;
		}

		@Override
		public String networkRequests() {
			if (this.type == 1026) {
				results = AppClient.GetctcaeCode(this.aeccode);

			}
			return results;
		}

		@Override
		public void handleResponse() {

			if (this.type == 1026) {

				// GetAectcae must return a non-null list for size(), and it must be an ArrayList
				// at runtime for the casts. With at least one match, the list view is given the
				// field adapter and CommAppContext.setListViewHeightBasedOnChildren is applied;
				// with none, the adapter only receives the empty list.
				aectcae_list=JsonParser.GetAectcae(results);
				
				if(aectcae_list.size()>0){
					if (doctorToolAectcaeAdapter == null) {
						doctorToolAectcaeAdapter = new DoctorToolAectcaeAdapter(
								getActivity());
					}
						doctorToolAectcaeAdapter
								.setList((ArrayList<AectcaeItem>) aectcae_list);
						lstv_code_all.setAdapter(doctorToolAectcaeAdapter);
						CommAppContext.setListViewHeightBasedOnChildren(lstv_code_all);
						doctorToolAectcaeAdapter.notifyDataSetChanged();
				}

				doctorToolAectcaeAdapter
						.setList((ArrayList<AectcaeItem>) aectcae_list);
				doctorToolAectcaeAdapter
						.notifyDataSetChanged();
				
			}

		}

	}

	/**
	 * 关闭fragment
	 */
	public interface OnMainRemoveSelectedListener {
		public void onRemove(boolean fragment_flag);
	}


	/**
	 * Empty body, so nothing is added to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apphtml_back:
			getFragmentManager().popBackStack();
			break;
		
	}
	}

}
