/*
 * Renews the session on a timer. renew first runs one PERIOD after creation, starts a login with
 * the kept user name and password, and posts itself again for another PERIOD until onDestroy
 * removes it.
 */
package com.sydelio.crabyter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

/**
 * Keeps the session alive: logs in again every PERIOD with the kept user name and password and
 * keeps the new "username:token".
 */
public class GetTokenService extends Service {

	/**
	 * Twenty minutes in milliseconds: 20 * 60 * 1000 = 1,200,000.
	 */
	public static final long PERIOD = 20 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable renew = new Runnable() {
		@Override
		public void run() {
			TokenAsyncTask task = new TokenAsyncTask();
			task.setDialogCancel(getApplicationContext(), false, "", task);
			// No loading dialog is built, as the task runs from a service.
			task.setShowDialog(false);
			task.execute();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(renew, PERIOD);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(renew);
		super.onDestroy();
	}

	private class TokenAsyncTask extends BaseAsyncTask {
		private final LoginInfo info = new LoginInfo();

		@Override
		public String networkRequests() {
			if (CommAppContext.getLoginItem() == null) {
				// With nobody logged in, no request goes out and results stays null.
				return null;
			}
			info.setUsername(CommAppContext.getLoginItem().getUsername());
			info.setPassword(CommAppContext.getPassword());
			return results = AppClient.Login(info);
		}

		@Override
		public void handleResponse() {
			CallResult result = JsonParser.getCallResult(results);
			if (result != null && result.getCallResult() == 1) {
				// On a successful login, the message is taken as the new token and the session
				// becomes "name:message".
				CommAppContext.setUsername(info.getUsername() + ":" + result.getResultMessage());
			}
		}
	}
}
