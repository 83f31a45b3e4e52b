/*
 * Splash screen that decides where the app starts. A one-second animation holds the layout at full
 * opacity, warns at its start when there is no network, and at its end sends the user to the
 * guide, to login, or into an automatic login. The automatic login runs two LoginAsyncTask
 * requests in turn: AppClient.Login with the stored credentials, then, on success,
 * AppClient.getuserinfo with the username and the returned result message. After that,
 * MainActivity opens and GetTokenService is started if it is not already running.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.LoginItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.service.GetTokenService;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;
import com.wy.utils.AppUIHelper;

import java.util.Date;

public class AppStartActivity extends BaseKeyBackActivity {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ImageView shanping_image;
	
	

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackMain(this, keyCode, event);
	}

	@Override
	public void initView() {
		// When the activity is only brought to the front of an existing task, it closes instead of
		// replaying the splash.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			View v=View.inflate(this, R.layout.activity_appstart, null);
			setContentView(v);
			sharedPreferences = getSharedPreferences("Crabyter",MODE_PRIVATE);
			editor = sharedPreferences.edit();

			shanping_image=(ImageView) v.findViewById(R.id.appstart_img);
			// Alpha from 1.0 to 1.0 changes nothing visible; the animation only times the
			// one-second delay before onAnimationEnd runs.
			final AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
			aa.setDuration(1000);
			v.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (!CommAppContext.getCommInstance().isNetworkConnected()) {
						AppUIHelper
								.ToastMessageMiddle(
										AppStartActivity.this,
										getResources().getString(
												R.string.msg_connect_break));
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					long date = sharedPreferences
							.getLong("logindate", 0);
					// The stored login expires after 7*24*60*60*1000 = 604800000 ms, which is
					// seven days. A missing logindate reads as 0, so any current time exceeds the
					// limit and, like a missing username, leads to manual login.
					if (sharedPreferences.getString("username", "").equals("")
							|| (new Date().getTime())-date>=7*24*60*60*1000) {
						// An isfrist value other than 1, including the default 0 when none is
						// stored, opens the guide; a value of 1 goes straight to the login screen.
						if (sharedPreferences.getInt("isfrist", 0)!=1) {
							Intent intent = new Intent(AppStartActivity.this,
									GuideActivity.class);
							startActivity(intent);
							finish();	
						} else {
							Intent intent = new Intent(AppStartActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						String email = sharedPreferences.getString("username", "");
						String password = sharedPreferences.getString("password", "");
						LoginInfo info=new LoginInfo();
						info.setPassword(password);
						info.setUsername(email);
						LoginAsyncTask task = new LoginAsyncTask(info);
						task.setDialogCancel(AppStartActivity.this, false, "",
								task);
						task.execute();
					}
				}
			});
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_appstart);

	}

	/**
	 * The username field decides the mode: the two-argument constructor sets it and selects the
	 * user-info request, while the LoginInfo constructor leaves it null and selects the login
	 * request.
	 */
	private class LoginAsyncTask extends BaseAsyncTask {
		private String username;
		private String password;
		private LoginInfo item;

		public LoginAsyncTask(String username, String password) {
			this.username = username;
			this.password = password;

		}
		public LoginAsyncTask(LoginInfo item) {
			this.item = item;
		}

		@Override
		public String networkRequests() {
			if (username != null) {
				results = AppClient.getuserinfo(username, password);
			} else {
				results = AppClient.Login(item);
			}
			return results;
		}

		@Override
		public void handleResponse() {
			if (username != null) {
				LoginItem item = JsonParser.getLoginSuccess(results);
				// An error reply or none has no username: the user logs in by hand.
				if (item == null || item.getUsername() == null) {
					startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
					finish();
					return;
				}
				CommAppContext.setLoginItem(item);
				
				// The token service is started only if CommAppContext does not report it already
				// running, so repeated logins do not start it twice.
				if(!CommAppContext.isServiceWork(AppStartActivity.this, "com.sydelio.crabyter.service.GetTokenService")){
					Intent intentser =new Intent(AppStartActivity.this,GetTokenService.class);
					startService(intentser);
				}
				Intent intent = new Intent(AppStartActivity.this,
						MainActivity.class);
				AppStartActivity.this.startActivity(intent);
				AppStartActivity.this.finish();
				CommAppContext.moveToNextPage(AppStartActivity.this);
			} else {
				CallResult c = null;
				c = JsonParser.getCallResult(this.results);
				if (c.getCallResult() == 1) {
					CommAppContext.setPassword(item.getPassword());
					// On success the result message is stored joined to the username with a colon,
					// and then passed as the second argument of getLogininfo for the user-info
					// request.
					CommAppContext.setUsername(item.getUsername()+":"+c.getResultMessage());
					getLogininfo(item.getUsername(), c.getResultMessage());
				} else {
					Toast.makeText(AppStartActivity.this, c.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(AppStartActivity.this,
							LoginActivity.class);
					AppStartActivity.this.startActivity(intent);
					AppStartActivity.this.finish();
				}
			}
		}
	}
	private void getLogininfo(String username,String password) {
		LoginAsyncTask task = new LoginAsyncTask(username,password);
		task.setDialogCancel(this, true, "", task);
		task.execute();
	}

	
}
