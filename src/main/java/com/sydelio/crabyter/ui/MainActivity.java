package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.DoctorMessageItem;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.sydelio.crabyter.fragment.DoctorMessageFragment;
import com.sydelio.crabyter.fragment.DoctorToolAppHtmlFragment;
import com.sydelio.crabyter.fragment.DoctorToolDetailFragment;
import com.sydelio.crabyter.fragment.DoctorToolFragment;
import com.sydelio.crabyter.fragment.DoctorToolHtmlFragment;
import com.sydelio.crabyter.fragment.MessageDetailFragment;
import com.sydelio.crabyter.fragment.StudyFragment;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseKeyBackActivity  implements View.OnClickListener,DoctorToolFragment.OnMainHeadlineSelectedListener,DoctorToolDetailFragment.OnMainToolDetailHeadlineSelectedListener,DoctorMessageFragment.OnMessageChangeListener,StudyFragment.OnStudyChangeListener{
	private DictionaryOpenHelper openHelper;
	private FragmentManager fm;
	private Fragment couuentFragment;
	private ImageView img_home;
	private ImageView img_setting;
	
	private LinearLayout lay_back;
	private RadioButton rb_study;
	private RadioButton rb_message;
	private RadioButton rb_tools;
	private Button btn_message_count;
	private RelativeLayout lay_right;
	private static Boolean isExit=false;
	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		// Back pressed twice within two seconds exits the app
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!isExit){
				isExit=true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				final Timer tExit=new Timer();
				tExit.schedule(new TimerTask(){
					public void run() {
						isExit=false;
						tExit.cancel();
					}
				}, 2000);
			}else{
				AppManager.getAppManager().finishAllActivity();
				finish();
			}
		}
		
		return false;
	}
	@Override
	public void initView() {
		img_home=(ImageView)this.findViewById(R.id.title_home);
		img_setting=(ImageView)this.findViewById(R.id.title_setting);
		lay_right=(RelativeLayout)this.findViewById(R.id.title_right);
		rb_study=(RadioButton)this.findViewById(R.id.firstpage_study);
		rb_tools=(RadioButton)this.findViewById(R.id.firstpage_tools);
		rb_message=(RadioButton)this.findViewById(R.id.firstpage_message);
		btn_message_count=(Button)this.findViewById(R.id.messagr_noread_count);
		openHelper=new DictionaryOpenHelper(this);
		lay_back=(LinearLayout)this.findViewById(R.id.title_home_back);
		img_home.setImageResource(R.drawable.home);
		
		rb_message.setOnClickListener(this);
		rb_study.setOnClickListener(this);
		rb_tools.setOnClickListener(this);
		
		lay_back.setOnClickListener(this);
		lay_right.setOnClickListener(this);
		
		System.out.println("type==="+getIntent().getIntExtra("message", 0));
		if(getIntent().getIntExtra("message", 0)!=0){
		   if(getIntent().getIntExtra("message", 0)==1){
			   rb_message.setChecked(true);
			   changeFragment(new DoctorMessageFragment());
		   }
		}else{
		  init();
		}
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_main);
	}

	private  void init(){
		rb_study.setChecked(true);
		fm=getSupportFragmentManager();
		initFragment(new StudyFragment());
	}
	public  void changeFragment(Fragment from){
		changeFragment(from, false);
	}
	public  void initFragment(Fragment f){
		changeFragment(f, false);
	}
	private void changeFragment(Fragment f,boolean init){
		if(fm==null){
			fm=getSupportFragmentManager();
		}
		FragmentTransaction ft=fm.beginTransaction();
		ft.replace(R.id.mian_rl, f);
		if(init) {
			ft.addToBackStack(null);
		}
		ft.setTransition(ft.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.firstpage_study:
			changeFragment(new StudyFragment());
			break;
		case R.id.firstpage_tools:
			changeFragment(new DoctorToolFragment());
			break;
		case R.id.firstpage_message:
			changeFragment(new DoctorMessageFragment());
			break;
		case R.id.title_right:
			Intent intent=new Intent(MainActivity.this,SettingActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
        getmessagecount();
	}
	@Override
	public void onArticleSelected(int position, String title,DoctorToolItem item) {
		Fragment newFragment;
		FragmentTransaction transaction;
		if(position==1){
			System.out.println("");
			// Create fragment and give it an argument for the selected article
			newFragment = new DoctorToolDetailFragment();
			transaction = getSupportFragmentManager().beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putInt("toolId", item.getId());
			newFragment.setArguments(bundle);

			// Replace whatever is in the container view with this
			// fragment,
			// and add the transaction to the back stack
			transaction.replace(R.id.mian_rl, newFragment, "tools");
			transaction.addToBackStack("tools");
			transaction.commit();
		}else if(position==2){
			newFragment = new DoctorToolHtmlFragment();  
			transaction = getSupportFragmentManager().beginTransaction();
			
			Bundle bundle = new Bundle();
			bundle.putString("title", title.equals("second")?item.getCategory02():item.getCategory01());
			 bundle.putString("url", item.getFileurl());
			 newFragment.setArguments(bundle);
			 transaction.replace(R.id.mian_rl, newFragment,null);
			 transaction.addToBackStack(null);
			 transaction.commit();
				 
		}else if(position==3){
			newFragment = new DoctorToolAppHtmlFragment();
			transaction = getSupportFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("title", title.equals("second")?item.getCategory02():item.getCategory01());
			bundle.putString("url", item.getFileurl());
			newFragment.setArguments(bundle);
			transaction.replace(R.id.mian_rl, newFragment,null);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		
	}
	private class MessageAsyncTask extends BaseAsyncTask {
		@Override
		public String networkRequests() {
			results = AppClient.GetMessage(0);
			return results;
		}
		@Override
		public void handleResponse() {
			if (results != null) {
				List<DoctorMessageItem> doctor_list=JsonParser.GetMessages(results);
				if(doctor_list.size()>0){
					int count = 0;
					for (DoctorMessageItem item : doctor_list) {
						if (!item.isIsRead()) {
							count++;
						}
					}
					if (count > 0) {
						btn_message_count.setVisibility(View.VISIBLE);
						// 必须是大于9的数
						if (count > 9) {
							btn_message_count.setText("9+");
						} else {
							btn_message_count.setText(String.valueOf(count));
						}

					} else {
						btn_message_count.setVisibility(View.GONE);
					}
				}else{
					btn_message_count.setVisibility(View.GONE);
					return;
				}
				
			}
		}
		
	}
	// 到服务器读取消息列表
	private void getmessagecount() {
		MessageAsyncTask messageAsyncTask = new MessageAsyncTask();
		messageAsyncTask.setDialogCancel(MainActivity.this, false, "", messageAsyncTask);
		messageAsyncTask.setShowDialog(false);
		messageAsyncTask.execute();
	}
	@Override
	public void onChange(String id, String title) {
		Fragment detail=new MessageDetailFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("id", id);
		detail.setArguments(bundle);
		transaction.replace(R.id.mian_rl, detail, null);
		// 加载到回退栈里
		transaction.addToBackStack(null);
		transaction.commit();
		
	}

	@Override
	public void onstudyChange(Fragment fragment,String url) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		transaction.replace(R.id.mian_rl, fragment, null);
		// 加载到回退栈里
		transaction.addToBackStack(null);
		transaction.commit();
		
		
	}
}
