/*
 * Lets a user reset a password by phone number and SMS code, with all server calls made through
 * one inner async task whose constructor picks the request. The get-code button first looks the
 * number up (type 1029); only if that reply is not the literal string "null" does it chain a
 * second task with type 0 that asks for the code, and a successful send starts a 60-second
 * countdown on the button. The commit button sends the number and code pair as a reset request,
 * and success closes the screen. Both buttons check the input locally and show a toast before any
 * request goes out.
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
import com.sydelio.crabyter.bean.MobileCodePairItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

/**
 * 
 * ClassName: ForgetPasswordActivity Class Function: * 忘记密码
 */
public class ForgetPasswordActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private EditText et_code;
	private EditText et_mobile;
	private Button btn_commit;
	private ImageView img_home;
	private ImageView img_setting;
	private LinearLayout lay_back;
	private TimeCount time;
	private Button btn_getcode;

	@Override
	public boolean setOnkeyDown(int arg0, KeyEvent arg1) {
		// The back key is handled by the shared onKeyBackSub helper, not by the base activity's
		// default.
		return CommAppContext.onKeyBackSub(this, arg0, arg1);
	}

	@Override
	public void initView() {
		et_code = (EditText) findViewById(R.id.forget_get_code);
		et_mobile = (EditText) findViewById(R.id.forget_mobile);
		btn_commit = (Button) findViewById(R.id.forget_commit);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		btn_getcode = (Button) findViewById(R.id.forget_code_btn);
		// The shared title bar is reused: the settings icon is hidden and the home icon becomes a
		// back arrow.
		img_setting.setVisibility(View.GONE);
		img_home.setBackgroundResource(R.drawable.back);
		// Sets 60000 ms in total with a tick every 1000 ms; it is started only from handleResponse
		// after a code is sent successfully.
		time = new TimeCount(1000 * 60, 1000);
		lay_back.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activtiy_forget_pd);
	}

	private void forgetmobile(String mobile) {
		RegisterAsyncTask tasks = new RegisterAsyncTask(1029,
				mobile);
		// The lookup task passes true as the setDialogCancel flag, while the reset task in onClick
		// passes false.
		tasks.setDialogCancel(ForgetPasswordActivity.this, true, "", tasks);
		tasks.execute();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.forget_code_btn:
			String mobiles = et_mobile.getText().toString();
			if (StringUtils.isEmpty(mobiles)) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (StringUtils.checkPhone(mobiles)) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			forgetmobile(mobiles);
			break;
		case R.id.forget_commit:
			String mobile = et_mobile.getText().toString();
			String code = et_code.getText().toString();
			if (StringUtils.isEmpty(mobile)) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (StringUtils.checkPhone(mobile)) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (StringUtils.isEmpty(code)) {
				Toast.makeText(ForgetPasswordActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only a number and a code that pass all three checks reach this point; the pair goes
			// to the item-taking constructor, which leaves mobile null.
			MobileCodePairItem item = new MobileCodePairItem();
			item.setMobileNumber(mobile);
			item.setValidationCode(code);
			RegisterAsyncTask task = new RegisterAsyncTask(item);
			task.setDialogCancel(ForgetPasswordActivity.this, false, "", task);
			task.execute();
			break;
		case R.id.title_home_back:
			finish();
			break;
		}
	}

	// 异步处理类
	private class RegisterAsyncTask extends BaseAsyncTask {
		/**
		 * Exactly one mode is set per instance: item for a reset, mobile plus type for the code
		 * flow; type stays 0 for a reset.
		 */
		private MobileCodePairItem item;
		private String mobile;
		private int type;

		// 重置密码
		public RegisterAsyncTask(MobileCodePairItem item) {
			this.item = item;
		}

		// 获取验证码
		public RegisterAsyncTask(int type, String mobile) {
			this.mobile = mobile;
			this.type = type;
		}

		@Override
		public String networkRequests() {
			// A non-null mobile selects the code flow: type 1029 looks the user up, and any other
			// type (the chained task uses 0) requests the code; a null mobile means a password
			// reset with item.
			if (mobile != null) {
				if (type == 1029) {
					results = AppClient.getuserbymobile(mobile);
				} else {
					results = AppClient.getcode(mobile);
				}
			} else {
				results = AppClient.Forgetpd(item);
			}
			return results;
		}

		@Override
		public void handleResponse() {
			// Reset tasks and code-send tasks both have a type other than 1029, so both parse a
			// CallResult in the else branch.
			if (type == 1029) {
				if (results.equals("null")) {
					Toast.makeText(ForgetPasswordActivity.this, "该手机号未绑定",
							Toast.LENGTH_SHORT).show();
				} else {
					// The follow-up task keeps the same number but uses type 0, so its
					// networkRequests calls getcode instead of repeating the lookup.
					RegisterAsyncTask tasks = new RegisterAsyncTask(0, mobile);
					tasks.setDialogCancel(context, true, "", tasks);
					tasks.execute();
				}
			} else {
				CallResult result = JsonParser.getCallResult(results);
				// A CallResult of 1 means success; a non-null mobile separates a sent code from a
				// completed reset.
				if (result.getCallResult() == 1) {
					if (mobile != null) {
						Toast.makeText(ForgetPasswordActivity.this, "发送成功", Toast.LENGTH_SHORT)
								.show();
						time.start();
					} else {
						Toast.makeText(ForgetPasswordActivity.this, "重置密码成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {
					Toast.makeText(ForgetPasswordActivity.this,
							result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,一次的时间间隔
		}

		@Override
		public void onFinish() {
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// This runs once per second with the remaining time, e.g. 45000 ms gives "45秒后重发"; the
			// button stays unclickable until onFinish.
			btn_getcode.setClickable(false);
			btn_getcode.setText((millisUntilFinished / 1000) + "秒后重发");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
