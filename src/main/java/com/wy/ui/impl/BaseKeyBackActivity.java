/*
 * Each screen registers with AppManager on creation and leaves it on destroy. onCreate calls
 * setContentView before initView, so views can be looked up in initView.
 */
package com.wy.ui.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.wy.AppManager;

/**
 * A screen: sets its layout, then its views; key presses go to setOnkeyDown.
 */
public abstract class BaseKeyBackActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView();
		initView();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base onKeyDown is not called, so all key handling, back included, is left to
		// setOnkeyDown.
		return setOnkeyDown(keyCode, event);
	}

	public abstract boolean setOnkeyDown(int keyCode, KeyEvent event);

	public abstract void setContentView();

	public abstract void initView();
}
