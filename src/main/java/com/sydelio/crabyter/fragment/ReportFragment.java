/*
 * Picks its view by the "type" argument. Type 3 reuses the inherited report list view unchanged,
 * and any other type shows the server's Report page in a web view.
 */
package com.sydelio.crabyter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.wy.common.AppClient;

/**
 * A demo study's tab, by its "type" argument (1 to-upload, 2 uploaded, 3 report): the report tab
 * is the list of report sections, the others show the demo page.
 */
public class ReportFragment extends ReportListItemFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int type = getArguments().getInt("type");
		if (type == 3) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(R.layout.fragment_report, container, false);
		WebView webview = (WebView) view.findViewById(R.id.report_webview);
		webview.setWebViewClient(new WebViewClient());
		// The page address carries the study id and the type: study 7 with type 1 gives
		// "Report?studyid=7&type=1" before getPageUrl adds the server prefix.
		webview.loadUrl(AppClient.getPageUrl("Report?studyid=" + CommAppContext.getStudyid() + "&type=" + type));
		return view;
	}
}
