package com.sydelio.crabyter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.LoginItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.service.GetTokenService;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

import java.util.Date;

public class LoginActivity extends BaseKeyBackActivity implements View.OnClickListener{

	private EditText et_username;
	private EditText et_password;
	private Button btn_forget_pwd;
	private CheckBox cb_member_pwd;
	private ImageView btn_login;
	private ImageView btn_register;
	private LoginAsyncTask loginAsyncTask;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		
		return CommAppContext.onKeyBackMain(LoginActivity.this,keyCode, event);
	}
	@Override
	public void initView() {
		sharedPreferences=this.getSharedPreferences("Crabyter", Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		et_username=(EditText)this.findViewById(R.id.login_username_et);
		et_password=(EditText)this.findViewById(R.id.login_password_et);
		btn_forget_pwd=(Button)this.findViewById(R.id.login_forget_pd_btn);
		cb_member_pwd=(CheckBox)this.findViewById(R.id.login_member_btn);
		btn_login=(ImageView)this.findViewById(R.id.login_btn);
		btn_register=(ImageView)this.findViewById(R.id.login_register_btn);
		
		btn_forget_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_login);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			String email=et_username.getText().toString().trim();
			String pwd=et_password.getText().toString().trim();
			if(email.equals("")){
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
			}else{
			  if(pwd.equals("")){
				  Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			  }else{
				 if (cb_member_pwd.isChecked()) {
						editor.putString("username", email);
						editor.putString("password", pwd);
						long logindate = new Date().getTime();
						editor.putLong("logindate", logindate);
						editor.commit();
					} else {
						editor.putString("username", "");
						editor.putString("password", "");
						long logindate = new Date().getTime();
						editor.putLong("logindate", 0);
						editor.commit();
					}
				 LoginInfo item=new LoginInfo();
					item.setPassword(pwd);
					item.setUsername(email);
					loginAsyncTask=new LoginAsyncTask(item);
					
					loginAsyncTask.setDialogCancel(this, false, "", loginAsyncTask);
					loginAsyncTask.execute();
					
			   } 
			}
			
			break;
		case R.id.login_forget_pd_btn:
			Intent intentforget=new Intent(this,ForgetPasswordActivity.class);
			startActivity(intentforget);
			break;
		case R.id.login_register_btn:
			Intent intent2=new Intent(this,RegisterActivity.class);
			startActivity(intent2);
			break;
			
		}
		
	}
	private class LoginAsyncTask extends BaseAsyncTask{
		private LoginInfo item;
		private String username;
		private String password;
		public LoginAsyncTask(LoginInfo item) {
			this.item = item;
		}
		public LoginAsyncTask(String username,String password) {
			this.username = username;
			this.password = password;
		}
		@Override
		public String networkRequests() {
			if(username!=null){
				results = AppClient.getuserinfo(username,password);
				
			}else{
				results = AppClient.Login(item);
			}
			return results;
		}
		@Override
		public void handleResponse() {
			if (username!=null) {
				 LoginItem li=JsonParser.getLoginSuccess(results);
				 // An error reply or none has no username: the login screen stays.
				 if(li==null||li.getUsername()==null){
					 Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 CommAppContext.setLoginItem(li);
				 Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				  boolean isServiceWork=CommAppContext.isServiceWork(LoginActivity.this, "com.sydelio.crabyter.service.GetTokenService");
					if(!isServiceWork){
						Intent intentser=new Intent(LoginActivity.this,GetTokenService.class);
						startService(intentser);
					}
				Intent intent=new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				CommAppContext.moveToNextPage(LoginActivity.this);
			}else{
				if(!StringUtils.isEmpty(results)){
					CallResult cr=JsonParser.getCallResult(results);
					if(cr.getCallResult()==1){
						
					CommAppContext.setPassword(item.getPassword());
					CommAppContext.setUsername(item.getUsername()+":"+cr.getResultMessage());
					final long time = new Date().getTime();
					CommAppContext.setLogintime(time);
					getLogininfo(item.getUsername(), cr.getResultMessage());
					}else{
						Toast.makeText(LoginActivity.this, cr.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}
	private void getLogininfo(String username,String password){
		LoginAsyncTask task=new LoginAsyncTask(username, password);
		task.setDialogCancel(this, true, "", task);
		task.execute();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
}
