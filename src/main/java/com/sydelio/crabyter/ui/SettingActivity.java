/*
 * Settings screen for the logged-in user: it shows the user's name and department and the app's
 * version, and opens the profile, phone-number, password and help screens. The "Crabyter"
 * preferences object is opened in initView() and kept in fields, because the logout dialog writes
 * to it later. Logout clears the stored credentials, stops the upload and token services if they
 * are running, drops the login item and returns to LoginActivity. onResume() redraws the user
 * label each time the screen comes back to the front.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.service.GetTokenService;
import com.sydelio.crabyter.service.UploadService;
import com.wy.AppManager;
import com.wy.ui.impl.BaseKeyBackActivity;

//设置
public class SettingActivity extends BaseKeyBackActivity implements
		View.OnClickListener {

	private RadioButton rb_message;
	private RadioButton rb_mobile;
	private RadioButton rb_info;
	private RadioButton rb_pd;
	private RadioButton rb_set;
	private RadioButton rb_help;
	private RadioButton rb_logput;
	private TextView tv_version;

	private ImageView img_home;
	private ImageView img_user;
	private LinearLayout lay_back;
	private RelativeLayout lay_right;
	/**
	 * Editor for the "Crabyter" preferences; the logout confirm handler uses it to blank the saved
	 * login.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private TextView tv_userinfo;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void initView() {
		// findViewById only finds views in the layout set by setContentView(), so the lookups
		// below depend on that layout being in place.
		sharedPreferences = getSharedPreferences("Crabyter", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		img_home = (ImageView) findViewById(R.id.title_home);
		img_user = (ImageView) findViewById(R.id.title_setting);

		rb_help = (RadioButton) findViewById(R.id.setting_rb_help);
		rb_info = (RadioButton) findViewById(R.id.setting_rb_change_info);
		rb_logput = (RadioButton) findViewById(R.id.setting_rb_logout);
		rb_message = (RadioButton) findViewById(R.id.setting_rb_message);
		rb_set = (RadioButton) findViewById(R.id.setting_rb_set);
		rb_pd = (RadioButton) findViewById(R.id.setting_rb_change_pd);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		tv_version = (TextView) findViewById(R.id.setting_version_no);

		img_home.setBackgroundResource(R.drawable.back);

		rb_mobile = (RadioButton) findViewById(R.id.setting_rb_change_mobile);
		img_user.setImageResource(R.drawable.user);
		img_user.setVisibility(View.GONE);
		lay_right = (RelativeLayout) findViewById(R.id.title_right);
		tv_userinfo = (TextView) findViewById(R.id.setting_user_info);
		// The version label is built from the installed package's versionName, written after the
		// setting_set string and a space.
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);

			String version = info.versionName;
			tv_version.setText(getResources().getString(R.string.setting_set)
					+ " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rb_logput.setOnClickListener(this);
		rb_help.setOnClickListener(this);
		rb_info.setOnClickListener(this);
		rb_message.setOnClickListener(this);
		rb_pd.setOnClickListener(this);
		rb_set.setOnClickListener(this);
		lay_back.setOnClickListener(this);
		rb_mobile.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the label shows the current login item's username
		// and department name on two lines. It needs CommAppContext to hold a login item, because
		// getUsername() is called on it directly.
		tv_userinfo.setText(CommAppContext.getLoginItem().getUsername()
				+ "\n" + CommAppContext.getLoginItem().getDeptName());

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_setting);
	}

	@Override
	public void onClick(View arg0) {

		// Each branch matches a view id given this listener in initView(). Most branches push a
		// new screen on top of this one, but the message branch finishes this screen after opening
		// MainActivity.
		switch (arg0.getId()) {
		case R.id.title_home_back:
			finish();
			break;
		case R.id.setting_rb_change_info:
			Intent intentinfo = new Intent(SettingActivity.this,
					ChangeInfoActivity.class);
			startActivity(intentinfo);
			break;
		case R.id.setting_rb_change_mobile:
			Intent changemobile = new Intent(SettingActivity.this,
					ChangeMobileActivity.class);
			startActivity(changemobile);
			break;
		case R.id.setting_rb_change_pd:
			Intent intentchangepdIntent = new Intent(SettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intentchangepdIntent);
			break;

		case R.id.setting_rb_message:
			Intent intent2 = new Intent(SettingActivity.this,
					MainActivity.class);
			// MainActivity gets the integer extra "message" set to 1.
			intent2.putExtra("message", 1);
			startActivity(intent2);
			finish();
			break;

		case R.id.setting_rb_help:
			Intent heIntent = new Intent(SettingActivity.this,
					HelpActivity.class);
			startActivity(heIntent);
			break;

		case R.id.setting_rb_logout:
			dialog();
			break;
		case R.id.title_right:
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

		default:
			break;
		}

	}

	/**
	 * Builds a warning dialog asking the user to confirm logging out. Cancel only dismisses it,
	 * and confirm runs the whole logout.
	 */
	private void dialog() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确认退出?")
				.setContentText("")
				.setCancelText("取消")
				.setConfirmText("退出")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// The saved username and password become empty strings and
								// logindate becomes 0. commit() writes these values synchronously
								// before the services are stopped.
								editor.putString("username", "");
								editor.putString("password", "");
								editor.putLong("logindate", 0);
								editor.commit();
								// The fully qualified class names passed to isServiceWork must
								// match UploadService and GetTokenService. If either class is
								// renamed without changing its string, the check will not find the
								// running service and it will not be stopped.
								if (CommAppContext.isServiceWork(
										SettingActivity.this,
										"com.sydelio.crabyter.service.UploadService")) {
									Intent intent = new Intent(
											SettingActivity.this,
											UploadService.class);
									stopService(intent);
								}
								if (CommAppContext.isServiceWork(
										SettingActivity.this,
										"com.sydelio.crabyter.service.GetTokenService")) {
									Intent intent = new Intent(
											SettingActivity.this,
											GetTokenService.class);
									stopService(intent);
								}
								// The login item is set to null before LoginActivity starts, so
								// later code reading it finds no user.
								CommAppContext.setLoginItem(null);
								Intent intents = new Intent(SettingActivity.this,
										LoginActivity.class);
								startActivity(intents);
								// After LoginActivity starts, AppManager finishes every activity
								// it tracks, and then this one finishes.
								AppManager.getAppManager().finishAllActivity();
								finish();
							}
						}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

}
