/*
 * Lets the user change the password. onClick checks the three fields against each other and
 * against the cached password, then a RegisterAsyncTask calls ChangePd. On success it caches the
 * new password and starts a second task, built from a LoginInfo, that logs in again without a
 * dialog. Only that login's success shows the message and closes the screen. Whether the task's
 * info is null decides which request it sends.
 */
package com.sydelio.crabyter.ui;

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
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

public class ChangePasswordActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private EditText et_password;
	private EditText et_paseword_affirm;
	private ImageView img_home;
	private Button btn_commit;
	private EditText et_old;
	private LinearLayout lay_back;
	private ImageView img_setting;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void initView() {
		et_password = (EditText) findViewById(R.id.change_pd);
		et_paseword_affirm = (EditText) findViewById(R.id.change_affirm_pd1);
		et_old = (EditText) findViewById(R.id.change_old_pd);
		btn_commit = (Button) findViewById(R.id.change_commit);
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
		setContentView(R.layout.activtiy_change_pd);
	}

	/**
	 * Runs the follow-up login after a successful change, with no progress dialog.
	 */
	private void getToken(LoginInfo info) {
		RegisterAsyncTask asyncTask = new RegisterAsyncTask(info);
		asyncTask.setDialogCancel(ChangePasswordActivity.this, false, "",
				asyncTask);
		asyncTask.setShowDialog(false);
		asyncTask.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_commit:
			String pd = et_password.getText().toString();
			String pd1 = et_paseword_affirm.getText().toString();
			String oldpd = et_old.getText().toString();
			if(StringUtils.isEmpty(oldpd)){
				Toast.makeText(ChangePasswordActivity.this, "原密码为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(StringUtils.isEmpty(pd)){
				Toast.makeText(ChangePasswordActivity.this, "新密码为空", Toast.LENGTH_SHORT).show();
				return;
			}else if (StringUtils.isEmpty(pd1)) {
				Toast.makeText(ChangePasswordActivity.this, "确认密码为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!pd.equals(pd1)) {
				Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return;
			}else if(!oldpd.equals(CommAppContext.getPassword())){
				Toast.makeText(ChangePasswordActivity.this, "原密码输入不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			// By this point pd1 equals pd, so either could be sent.
			RegisterAsyncTask asyncTask = new RegisterAsyncTask(pd1);
			asyncTask.setDialogCancel(ChangePasswordActivity.this, false, "",
					asyncTask);
			asyncTask.execute();
			break;
		case R.id.title_home_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The constructor sets the mode: a LoginInfo makes the task log in, and a String makes it
	 * change the password. Because only one field is set, networkRequests and handleResponse both
	 * test info for null.
	 */
	private class RegisterAsyncTask extends BaseAsyncTask {
		private String newpassword;
		private LoginInfo info;

		public RegisterAsyncTask(String newpassword) {
			this.newpassword = newpassword;
		}

		public RegisterAsyncTask(LoginInfo info2) {
			this.info = info2;
		}

		@Override
		public String networkRequests() {
			if (info != null)
				results = AppClient.Login(info);
			else
				results = AppClient.ChangePd(newpassword);
			return results;
		}

		@Override
		public void handleResponse() {
			CallResult result = JsonParser.getCallResult(results);
			if (result.getCallResult() == 1) {
				if (info != null) {
					// The username is stored as the login name joined to the result message by a
					// colon, as the mobile screen does after its re-login.
					CommAppContext.setUsername(info.getUsername() + ":"
							+ result.getResultMessage());
					Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					ChangePasswordActivity.this.finish();
				} else {
					LoginInfo l_info = new LoginInfo();
					l_info.setPassword(newpassword);
					LoginItem info = CommAppContext.getLoginItem();
					l_info.setUsername(info.getUsername());
					// The new password is cached before the login, so a later old-password check
					// compares against it even if the login fails.
					CommAppContext.setPassword(newpassword);
					getToken(l_info);
				}
			} else {
				Toast.makeText(ChangePasswordActivity.this,
						result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
