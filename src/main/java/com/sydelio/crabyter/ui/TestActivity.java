/*
 * Shows the register layout while one background request fetches upload info for fixed arguments,
 * then prints the raw reply to standard output. The request runs from initView(), so it starts as
 * soon as the view is set up.
 */
package com.sydelio.crabyter.ui;

import android.view.KeyEvent;
import android.view.View;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

public class TestActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void initView() {
		RegisterAsyncTask task=new RegisterAsyncTask();
		task.setDialogCancel(TestActivity.this, false, "", task);
		task.execute();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_register);
	}

	@Override
	public void onClick(View v) {
	}

	private class RegisterAsyncTask extends BaseAsyncTask {
		private String mobile;
		@Override
		public String networkRequests() {
			// The reply is stored in the results field inherited from the base task, and
			// handleResponse() then reads that field to print it.
			results=AppClient.GetUploadInfo("1062", new String[]{"20150924002"});
			return results;
		}
		@Override
		public void handleResponse() {
			System.out.println("result===="+results);
		}
	}

}
