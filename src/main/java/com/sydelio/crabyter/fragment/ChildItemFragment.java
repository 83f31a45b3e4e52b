/*
 * Shows one report section in a WebView, with a header from the "title" argument and a page
 * address built from the session's study id and the "back_icon" argument. The host activity must
 * implement OnRemoveSelectedListener, checked in onAttach. The back button first tells the host
 * through onRemove(true), then pops this fragment off the back stack.
 */
package com.sydelio.crabyter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.wy.common.AppClient;

/**
 * One report section's page: "title" and the section index "back_icon".
 */
public class ChildItemFragment extends Fragment {

	private OnRemoveSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_childitem, container, false);
		((TextView) view.findViewById(R.id.back_text)).setText(getArguments().getString("title"));
		WebView webview = (WebView) view.findViewById(R.id.baseline_webview);
		webview.setWebViewClient(new WebViewClient());
		// With study "S1" and back_icon 2 the path passed to AppClient.getPageUrl is
		// "Report?studyid=S1&section=2"; a missing back_icon reads as 0.
		webview.loadUrl(AppClient.getPageUrl("Report?studyid=" + CommAppContext.getStudyid() + "&section="
				+ getArguments().getInt("back_icon")));
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifies the host before popping, so the host handles the removal while this
				// fragment is still on the stack.
				mCallback.onRemove(true);
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message, rather than when the back button is first
			// pressed.
			mCallback = (OnRemoveSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRemoveSelectedListener");
		}
	}

	/**
	 * 关闭fragment
	 */
	public interface OnRemoveSelectedListener {
		public void onRemove(boolean isremove);
	}
}
