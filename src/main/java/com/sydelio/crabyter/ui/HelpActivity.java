/*
 * Shows the server's Help page in a web view under the common title bar. The title's home icon
 * becomes a back button that closes the screen.
 */
package com.sydelio.crabyter.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseKeyBackActivity;

/**
 * The help page.
 */
public class HelpActivity extends BaseKeyBackActivity {

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_help);
	}

	@Override
	public void initView() {
		((ImageView) findViewById(R.id.title_home)).setBackgroundResource(R.drawable.back);
		// The right title button is hidden on this screen.
		findViewById(R.id.title_right).setVisibility(View.GONE);
		WebView webview = (WebView) findViewById(R.id.help_webview);
		// The WebViewClient keeps followed links inside the web view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(AppClient.getPageUrl("Help"));
		findViewById(R.id.title_home_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
