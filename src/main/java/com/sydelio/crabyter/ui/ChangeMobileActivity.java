/*
 * Lets a logged-in user replace the account's mobile number by requesting SMS codes and submitting
 * them. initView wires the buttons, and onClick checks the input and starts a RegisterAsyncTask
 * whose integer type picks the AppClient call in networkRequests and the follow-up in
 * handleResponse. If the account already has a mobile, the old number and its code are checked
 * too, and the change goes through type 1030. A new login (type 1028) then runs before the screen
 * closes; otherwise type 0 calls ChangeMobile and closes at once. Two TimeCount timers lock each
 * code button for 60 seconds after a code is sent.
 */
package com.sydelio.crabyter.ui;

import android.os.CountDownTimer;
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
import com.sydelio.crabyter.bean.MobileCodePairItem;
import com.sydelio.crabyter.bean.ModityMobileInfoItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

public class ChangeMobileActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private EditText et_mobile;
	private LinearLayout lay_back;
	private EditText et_code;
	private Button img_getcode;
	private ImageView img_home;
	/**
	 * time drives the new-number code button (code 1) and timeold the old-number button (code 2);
	 * handleResponse starts one of them after a successful send.
	 */
	private TimeCount time;
	private TimeCount timeold;
	private EditText et_oldmobile, et_oldcode;
	private Button img_oldgetcode;
	private ImageView btn_commit, img_setting;
	/**
	 * Filled on each commit; the default branch of handleResponse reads its mobile number to
	 * update the cached login item, so it must be set before changemobile(0, ...) runs.
	 */
	private MobileCodePairItem mobileCodePairItem;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void initView() {
		et_mobile = (EditText) findViewById(R.id.change_mobile);
		et_code = (EditText) findViewById(R.id.changemobile_get_code);
		et_oldcode = (EditText) findViewById(R.id.changemobile_get_oldcode);
		et_oldmobile = (EditText) findViewById(R.id.change_old_mobile);

		img_oldgetcode = (Button) findViewById(R.id.changemobile_oldcode_btn);
		btn_commit = (ImageView) findViewById(R.id.change_mobile_commit);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_getcode = (Button) findViewById(R.id.changemobile_code_btn);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		mobileCodePairItem = new MobileCodePairItem();
		img_setting.setVisibility(View.GONE);
		img_home.setBackgroundResource(R.drawable.back);
		lay_back.setOnClickListener(this);
		img_getcode.setOnClickListener(this);
		img_oldgetcode.setOnClickListener(this);
		// An account with no mobile hides the old-number inputs, and onClick then skips every
		// old-number check on commit.
		if (StringUtils.isEmpty(CommAppContext.getLoginItem().getMobile())) {
			et_oldcode.setVisibility(View.GONE);
			et_oldmobile.setVisibility(View.GONE);
			img_oldgetcode.setVisibility(View.GONE);
		}
		// 60000 ms total with 1000 ms ticks gives about sixty one-second updates; the third
		// argument selects which button the timer drives.
		time = new TimeCount(60000, 1000, 1);// 构造CountDownTimer对象
		timeold = new TimeCount(60000, 1000, 2);// 构造CountDownTimer对象
		btn_commit.setOnClickListener(this);

	}

	/**
	 * Within this class it is only called with type 0, which none of networkRequests' explicit
	 * branches match, so it falls through to AppClient.ChangeMobile.
	 */
	private void changemobile(int code, MobileCodePairItem mobilecodepairitem) {
		RegisterAsyncTask asyncTask = new RegisterAsyncTask(
				code, mobilecodepairitem);
		asyncTask.setDialogCancel(ChangeMobileActivity.this, false, "",
				asyncTask);
		asyncTask.execute();
	}

	private void Modifymobile(int code, ModityMobileInfoItem modityMobileInfoItem) {
		RegisterAsyncTask asyncTask = new RegisterAsyncTask(
				code, modityMobileInfoItem);
		asyncTask.setDialogCancel(ChangeMobileActivity.this, false, "",
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * Always type 1024 (send a code). The code argument is kept only so handleResponse knows which
	 * timer to start: 1 for the new number, 2 for the old one.
	 */
	private void changemobile(String mobile, int code) {
		RegisterAsyncTask asyncTask = new RegisterAsyncTask(
				1024, mobile, code);
		asyncTask.setDialogCancel(ChangeMobileActivity.this, false, "",
				asyncTask);
		asyncTask.execute();
	}

	/**
	 * Type 1028 logs in again; on success handleResponse stores the username and closes the
	 * activity.
	 */
	private void logininfo(LoginInfo login) {
		RegisterAsyncTask asyncTask = new RegisterAsyncTask(
				1028, login);
		asyncTask.setDialogCancel(ChangeMobileActivity.this, false, "",
				asyncTask);
		asyncTask.execute();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_change_mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changemobile_oldcode_btn:
			String oldmobiles = et_oldmobile.getText().toString();
			if (StringUtils.isEmpty(oldmobiles)) {
				Toast.makeText(ChangeMobileActivity.this, "原手机号为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.checkPhone(oldmobiles)) {
				Toast.makeText(ChangeMobileActivity.this, "原手机号格式不正确", Toast.LENGTH_SHORT).show();
			} else if (!oldmobiles.equals(CommAppContext.getLoginItem()
					.getMobile())) {
				Toast.makeText(ChangeMobileActivity.this, "原手机号不正确", Toast.LENGTH_SHORT).show();
			} else {
				// Passing 2 makes a successful send start timeold, which locks the old-number
				// button.
				changemobile(oldmobiles, 2);
			}

			break;
		case R.id.changemobile_code_btn:
			String mobiles = et_mobile.getText().toString();
			// When the old-number inputs are hidden this is normally empty, so any non-empty new
			// number passes the sameness check.
			String old = et_oldmobile.getText().toString();
			if (StringUtils.isEmpty(mobiles)) {
				Toast.makeText(ChangeMobileActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isMobileNO(mobiles)) {
				Toast.makeText(ChangeMobileActivity.this, "新手机号格式不正确", Toast.LENGTH_SHORT).show();
			} else if (old.equals(mobiles)) {
				Toast.makeText(ChangeMobileActivity.this, "两次手机号不能相同", Toast.LENGTH_SHORT).show();
			} else {
				changemobile(mobiles, 1);
			}
			break;
		case R.id.change_mobile_commit:

			String mobile = et_mobile.getText().toString();
			String code = et_code.getText().toString();
			String oldmobile = et_oldmobile.getText().toString();
			String oldcode = et_oldcode.getText().toString();
			// The old-number checks run only when the cached login item has a mobile; each failure
			// shows a toast and returns before anything is sent.
			if (!StringUtils.isEmpty(CommAppContext.getLoginItem().getMobile())) {
				if (StringUtils.isEmpty(oldmobile)) {
					Toast.makeText(ChangeMobileActivity.this, "原手机号为空", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!StringUtils.isMobileNO(oldmobile)) {
					Toast.makeText(ChangeMobileActivity.this, "原手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (StringUtils.isEmpty(oldcode)) {
					Toast.makeText(ChangeMobileActivity.this, "原手机号验证码为空", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!oldmobile.equals(CommAppContext.getLoginItem()
						.getMobile())) {
					Toast.makeText(ChangeMobileActivity.this, "原手机号不正确", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (oldmobile.equals(mobile)) {
					Toast.makeText(ChangeMobileActivity.this, "两次手机号不能相同", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// The new-number checks apply in both cases.
			if (StringUtils.isEmpty(mobile)) {
				Toast.makeText(ChangeMobileActivity.this, "新手机号为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!StringUtils.isMobileNO(mobile)) {
				Toast.makeText(ChangeMobileActivity.this, "新手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (StringUtils.isEmpty(code)) {
				Toast.makeText(ChangeMobileActivity.this, "新手机号验证码为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			mobileCodePairItem.setMobileNumber(mobile);
			mobileCodePairItem.setValidationCode(code);
			MobileCodePairItem old_mobileCodePairItem = new MobileCodePairItem();
			old_mobileCodePairItem.setMobileNumber(oldmobile);
			old_mobileCodePairItem.setValidationCode(oldcode);
			ModityMobileInfoItem modityMobileInfoItem = new ModityMobileInfoItem();
			modityMobileInfoItem.setNewMobileNumber(mobile);
			modityMobileInfoItem.setNewValidationCode(code);
			modityMobileInfoItem.setOldMobileNumber(oldmobile);
			modityMobileInfoItem.setOldValidationCode(oldcode);
			
			// Same test as at initView: an existing mobile needs the old-and-new request (1030);
			// otherwise only the new pair is sent with type 0.
			if(!StringUtils.isEmpty(CommAppContext.getLoginItem().getMobile()))
				Modifymobile(1030, modityMobileInfoItem);	
			else
				changemobile(0,
						mobileCodePairItem);

			break;
		case R.id.title_home_back:
			finish();
			break;
		}
	}

	/**
	 * Each constructor fills only the field its type reads and leaves the rest null or 0, so type
	 * and constructor must match. For example, type 1024 needs the String constructor, because
	 * networkRequests reads mobile.
	 */
	private class RegisterAsyncTask extends BaseAsyncTask {
		private MobileCodePairItem item;
		private LoginInfo info;
		private ModityMobileInfoItem items;
		private String mobile;
		private int type;
		private int code;

		public RegisterAsyncTask(int type, MobileCodePairItem item) {
			this.type = type;
			this.item = item;
		}

		public RegisterAsyncTask(int type, LoginInfo info) {
			this.type = type;
			this.info = info;
		}

		public RegisterAsyncTask(int type, ModityMobileInfoItem items) {
			this.type = type;
			this.items = items;
		}

		public RegisterAsyncTask(int type, String mobile, int code) {
			this.type = type;
			this.mobile = mobile;
			this.code = code;
		}

		@Override
		public String networkRequests() {
			// Any type not listed, such as 0, falls to AppClient.ChangeMobile with item.
			if (type == 1023)
				results = AppClient.UnBindMobile(item);
			else if (type == 1024)
				results = AppClient.getcode(mobile);
			else if (type == 1028)
				results = AppClient.Login(info);
			else if (type == 1030)
				results = AppClient.ModifyMobile(items);
			else
				results = AppClient.ChangeMobile(item);
			return results;
		}

		@Override
		public void handleResponse() {
			// A call result of 1 counts as success. Any other value only shows the server's error
			// message, and the screen stays open.
			CallResult result = JsonParser.getCallResult(results);
			if (result.getCallResult() == 1) {
				if (type == 1023) {
					// nothing to do after unbinding
				} else if (type == 1024) {
					Toast.makeText(ChangeMobileActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					// If code is 1, the new-number button counts down; if 2, the old-number one.
					// Any other value sends without locking either button.
					if (code == 1)
						time.start();
					else if (code == 2)
						timeold.start();
				} else if (type == 1028) {
					// The username is stored as the login name joined to the result message by a
					// colon.
					CommAppContext.setUsername(info.getUsername() + ":"
							+ result.getResultMessage());
					ChangeMobileActivity.this.finish();
				} else if (type == 1030) {
					Toast.makeText(ChangeMobileActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
					LoginItem loginItem = CommAppContext.getLoginItem();
					// The cached login item takes the new number before the re-login, which uses
					// its username and the cached password; the 1028 response then closes the
					// screen.
					loginItem.setMobile(items.getNewMobileNumber());
					CommAppContext.setLoginItem(loginItem);
					LoginInfo logininfo= new LoginInfo();
					logininfo.setUsername(CommAppContext.getLoginItem().getUsername());
					logininfo.setPassword(CommAppContext.getPassword());
					logininfo(logininfo);
				} else {
					Toast.makeText(ChangeMobileActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
					LoginItem loginItem = CommAppContext.getLoginItem();
					// Reads the activity field rather than item; both hold the same object when
					// this branch comes from changemobile(0, ...).
					loginItem.setMobile(mobileCodePairItem.getMobileNumber());
					CommAppContext.setLoginItem(loginItem);
					ChangeMobileActivity.this.finish();
				}
			} else {
				Toast.makeText(ChangeMobileActivity.this,
						result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A code of 1 drives img_getcode and 2 drives img_oldgetcode; any other value updates nothing.
	 */
	class TimeCount extends CountDownTimer {
		int code = 0;

		public TimeCount(long millisInFuture, long countDownInterval, int code) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.code = code;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the original label comes back and the button can be pressed
			// again.
			if (code == 1) {
				img_getcode.setText("获取验证码");
				img_getcode.setClickable(true);
			} else if (code == 2) {
				img_oldgetcode.setText("获取验证码");
				img_oldgetcode.setClickable(true);
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (code == 1) {
				img_getcode.setClickable(false);
				// Integer division floors the seconds: 45500 ms left shows 45. Making the button
				// unclickable on every tick keeps it locked for the whole countdown.
				img_getcode.setText(millisUntilFinished / 1000 + "秒后重发");
			} else if (code == 2) {
				img_oldgetcode.setClickable(false);
				img_oldgetcode.setText(millisUntilFinished / 1000 + "秒后重发");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
