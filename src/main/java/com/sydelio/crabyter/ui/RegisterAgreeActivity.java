/*
 * Shows the server's Agreement page in a web view. The back button closes the screen, and key
 * presses go to the shared CommAppContext back-key handling.
 */
package com.sydelio.crabyter.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseKeyBackActivity;

/**
 * The registration agreement.
 */
public class RegisterAgreeActivity extends BaseKeyBackActivity {

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_gister_agreer);
	}

	@Override
	public void initView() {
		WebView webview = (WebView) findViewById(R.id.register_agree_webview);
		// Without this client, followed links would open outside the app rather than in this view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(AppClient.getPageUrl("Agreement"));
		findViewById(R.id.register_agree_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
