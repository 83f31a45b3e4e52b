/*
 * Shows a web page inside the app under a back bar. The title and the page address both come from
 * the fragment's arguments, which must hold "title" and "url".
 */
package com.sydelio.crabyter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydelio.crabyter.R;

/**
 * An html tool: the page of the "url" argument under the "title" argument.
 */
public class DoctorToolHtmlFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_toolhtml, container, false);
		((TextView) view.findViewById(R.id.tool_back_text)).setText(getArguments().getString("title"));
		WebView webview = (WebView) view.findViewById(R.id.tool_webview);
		// JavaScript is turned on here, unlike the other web screens in this code, so pages that
		// need scripts can run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getArguments().getString("url"));
		view.findViewById(R.id.tool_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops the fragment back stack, so it returns to whatever entry the host
				// added before this fragment.
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
