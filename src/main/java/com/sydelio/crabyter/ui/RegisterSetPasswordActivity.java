/*
 * Runs the second registration step: it takes a password twice, adds it to the RegisterItem that
 * RegisterActivity left in CommAppContext, and registers the user. On success, the inner
 * RegisterAsyncTask chains three requests, each started from the previous reply: Register, then
 * Login with the new username and password, then getuserinfo. The final reply is stored as the
 * LoginItem, and GetTokenService is started if it is not running. MainActivity then opens,
 * followed by a call to AppManager.finishAllActivity.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.LoginItem;
import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.service.GetTokenService;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

public class RegisterSetPasswordActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private EditText et_password, et_paseword_affirm;
	private Button btn_commit;
	private ImageView img_home, img_setting;
	private LinearLayout lay_back;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	public void initView() {
		et_password = (EditText) findViewById(R.id.register_affirm_pd);
		et_paseword_affirm = (EditText) findViewById(R.id.register_affirm_pd1);
		btn_commit = (Button) findViewById(R.id.register_affirm_commit);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		img_setting.setVisibility(View.GONE);
		img_home.setBackgroundResource(R.drawable.back);
		lay_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_register_affirm);
	}

	/**
	 * Second step of the chain: sends AppClient.Login with the just-registered credentials and
	 * shows no progress dialog.
	 */
	private void getlogininfo(LoginInfo info) {
		RegisterAsyncTask task = new RegisterAsyncTask(info);
		task.setDialogCancel(this, false, "", task);
		task.setShowDialog(false);
		task.execute();

	}

	/**
	 * Third step: requests user info using the username and the value returned in the Login reply.
	 */
	private void getlogin(String username, String password) {
		RegisterAsyncTask task = new RegisterAsyncTask(username, password);
		task.setDialogCancel(this, false, "", task);
		task.setShowDialog(false);
		task.execute();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.register_affirm_commit:
			String pd = et_password.getText().toString();
			String pd1 = et_paseword_affirm.getText().toString();
			// Both fields must be non-empty and equal; only then is the password attached and
			// registration sent.
			if (StringUtils.isEmpty(pd))
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			else if (StringUtils.isEmpty(pd1))
				Toast.makeText(this, "确认密码为空", Toast.LENGTH_SHORT).show();
			else if (!pd.equals(pd1))
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			else {
				RegisterItem registerItem = CommAppContext.getRegisterItem();
				// Writes into the RegisterItem shared through CommAppContext, which the Register
				// request then sends.
				registerItem.setPassword(pd1);
				RegisterAsyncTask task = new RegisterAsyncTask(registerItem);
				task.setDialogCancel(this, false, "", task);
				task.execute();
			}
			break;

		case R.id.title_home_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The constructor used decides the request: info leads to Login, username to getuserinfo, and
	 * otherwise Register is sent with item.
	 */
	private class RegisterAsyncTask extends BaseAsyncTask {
		private RegisterItem item;
		private LoginInfo info;
		private String username, password;

		public RegisterAsyncTask(RegisterItem item) {
			this.item = item;
		}

		public RegisterAsyncTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public RegisterAsyncTask(LoginInfo info) {
			this.info = info;
		}

		@Override
		public String networkRequests() {
			if (info != null)
				return results = AppClient.Login(info);
			else if (username != null)
				return results = AppClient.getuserinfo(username,
						password);
			else
				return results = AppClient.Register(item);
		}

		@Override
		public void handleResponse() {
			// The user-info reply is parsed as a LoginItem; an error reply or none has no
			// username and keeps this screen.
			if (username != null) {
				LoginItem item = JsonParser.getLoginSuccess(results);
				if (item == null || item.getUsername() == null) {
					Toast.makeText(RegisterSetPasswordActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					return;
				}
				CommAppContext.setLoginItem(item);
				// The service is started only when isServiceWork returns false for its class name.
				if (!CommAppContext
				        .isServiceWork(
						RegisterSetPasswordActivity.this,
						"com.sydelio.crabyter.service.GetTokenService")) {
					Intent intentser = new Intent(
							RegisterSetPasswordActivity.this,
							GetTokenService.class);
					startService(intentser);
				}
				Intent intent = new Intent(RegisterSetPasswordActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				AppManager.getAppManager().finishAllActivity();
			} else {
				CallResult result = JsonParser.getCallResult(results);
				if (result.getCallResult() == 1) {
					if (info != null) {
						// For the Login reply, the result message is stored after the username and
						// a colon (for example "user1:abc") and is also passed as the password
						// argument of getuserinfo.
						CommAppContext.setUsername(
								info.getUsername() + ":"
										+ result.getResultMessage());
						getlogin(info.getUsername(),
								result.getResultMessage());
					} else {
						// This is the Register reply: the info field is null here and this local
						// shadows it, so the credentials come from item; the password is also kept
						// in CommAppContext.
						LoginInfo info = new LoginInfo();
						info.setUsername(item.getUsername());
						info.setPassword(item.getPassword());
						CommAppContext.setPassword(item.getPassword());
						getlogininfo(info);
					}
				} else {
					// A result other than 1 at any step shows the server's error and ends the
					// chain.
					Toast.makeText(RegisterSetPasswordActivity.this,
							result.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}

		}

	}
}
