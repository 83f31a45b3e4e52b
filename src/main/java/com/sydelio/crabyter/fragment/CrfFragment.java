/*
 * Shows a study's introduction page in a WebView, from the address in its "url" argument, and pops
 * itself off the back stack when its back button is tapped.
 */
package com.sydelio.crabyter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydelio.crabyter.R;

/**
 * A study's introduction page, from the "url" argument.
 */
public class CrfFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crf, container, false);
		WebView webview = (WebView) view.findViewById(R.id.crf_webview);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// handing them to a browser app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getArguments().getString("url"));
		view.findViewById(R.id.fragment_crf_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pops the back stack; unlike ChildItemFragment it tells the host nothing.
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
