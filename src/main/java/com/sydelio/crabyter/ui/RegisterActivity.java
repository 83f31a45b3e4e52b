/*
 * Runs the first registration screen, where the user enters hospital, department, doctor title,
 * real name and mobile number, asks for a verification code and submits. Each change to the
 * hospital field queries the local dictionary database, and matching names appear in a list whose
 * height is either fitted to its rows or collapsed to zero. The doctor title comes from a dialog
 * backed by an adapter built once in initView. Every network call goes through the inner
 * RegisterAsyncTask, and the constructor used decides which request is sent and how the reply is
 * handled. A successful code request starts a one-minute countdown on the code button. A
 * successful submission leaves the RegisterItem in CommAppContext and opens
 * RegisterSetPasswordActivity, which reads it back.
 */
package com.sydelio.crabyter.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.HospitalListAdapter;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private EditText et_code, et_mobile, et_realname, et_Hospital, et_dept;
	private TextView sp_doctor, tv_Agreement;
	private Button btn_getcode, btn_commit;
	private ImageView img_home, img_setting;
	private LinearLayout lay_back;
	/**
	 * Countdown shared by the code request's reply handler, which starts it, and its own
	 * callbacks, which lock and relabel btn_getcode.
	 */
	private TimeCount time;
	private CheckBox cb_Agreenment;
	private ListView lv_hospital;
	private StringBuffer sb = new StringBuffer();
	/**
	 * Built once in initView from the dictionary's title list and reused each time the doctor
	 * dialog opens; clicks in the dialog read the chosen title back from it.
	 */
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Replaced on every dialog() call; the item listener dismisses whichever dialog is current.
	 */
	Dialog showDialog;
	AdapterView.OnItemClickListener lv_hospital_listener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long id) {

			ListView listView = (ListView) arg0;
			String name = (String) listView.getItemAtPosition(position);
			// setText fires the hospital TextWatcher, which re-queries and re-expands the list for
			// the chosen name, so defaultHeight must run after it to leave the list hidden.
			et_Hospital.setText(name);
			// Puts the cursor at the end of the chosen name.
			et_Hospital.setSelection(name.length());
			defaultHeight();
		}
	};

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	public void initView() {
		et_Hospital = (EditText) findViewById(R.id.register_hospital);
		et_code = (EditText) findViewById(R.id.register_code_et);
		btn_getcode = (Button) findViewById(R.id.register_code_btn);
		et_dept = (EditText) findViewById(R.id.register_dept);
		sp_doctor = (TextView) findViewById(R.id.register_doctor);
		et_mobile = (EditText) findViewById(R.id.register_mobile);
		et_realname = (EditText) findViewById(R.id.register_realname);
		btn_commit = (Button) findViewById(R.id.register_commit_btn);
		cb_Agreenment = (CheckBox) findViewById(R.id.register_agreenment);
		tv_Agreement = (TextView) findViewById(R.id.register_agree_btn);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		img_setting.setVisibility(View.GONE);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		img_home.setBackgroundResource(R.drawable.back);
		lay_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		tv_Agreement.setOnClickListener(this);
		// 60000 ms in total with 1000 ms ticks, so the code button stays locked for one minute;
		// the timer is created here but only started after a successful code request.
		time = new TimeCount(60000, 1000);

		lv_hospital = (ListView) findViewById(R.id.lstv_all);
		lv_hospital.setOnItemClickListener(lv_hospital_listener);

		// Copies the title list into an array for the ArrayAdapter; an empty list gives an empty
		// dialog.
		List<String> lst = getTitleList();
		String[] titles = new String[lst.size()];
		int i = 0;
		for (String s : lst) {
			titles[i++] = s;
		}
		adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.spinner_layout_common, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Underlined through HTML so the label reads as a link; clicking it opens
		// RegisterAgreeActivity through onClick.
		tv_Agreement.setText(Html.fromHtml("<u>注册协议</u>"));
		et_Hospital.addTextChangedListener(new TextWatcher() {
			// These fields persist across keystrokes: the adapter is created once and reused, and
			// the list is cleared rather than reallocated while text is present.
			private String key;
			HospitalListAdapter hospitalListAdapter = null;
			ArrayList<String> list = null;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than s and runs a database query on every change;
				// blank or whitespace-only text takes the else branch.
				key = et_Hospital.getText().toString();
				if (key != null && !"".equals(key.trim())) {
					List<Map<String, String>> lst = getSelectStock(key);
					if (list == null) {
						list = new ArrayList<String>();
					} else
						list.clear();
					for (Map<String, String> map : lst) {
						// Each row's "name" value becomes one suggestion.
						list.add(map.get("name").toString());
					}
					if (list.size() > 0) {
						if (hospitalListAdapter == null)
							hospitalListAdapter = new HospitalListAdapter(
									RegisterActivity.this);
						hospitalListAdapter.setList(list);
						lv_hospital.setAdapter(hospitalListAdapter);
						// Gives the list a height again through CommAppContext, since
						// defaultHeight may have left it at zero.
						CommAppContext.setListViewHeightBasedOnChildren(lv_hospital);
						hospitalListAdapter.notifyDataSetChanged();
					} else {
						// No match, so the list is collapsed instead of showing empty.
						defaultHeight();
					}

				} else {
					// Blank text collapses the list and hands the adapter a null list.
					list = null;
					if (hospitalListAdapter == null)
						hospitalListAdapter = new HospitalListAdapter(
								RegisterActivity.this);
					defaultHeight();
					hospitalListAdapter.setList(list);
					lv_hospital.setAdapter(hospitalListAdapter);
					hospitalListAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		sp_doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});

	}

	/**
	 * Opens a fresh DictionaryOpenHelper per call and closes it after the query, so no connection
	 * is kept between keystrokes; the key is passed untrimmed even though the caller trims it to
	 * test for blank input.
	 */
	public List<Map<String, String>> getSelectStock(String key) {
		DictionaryOpenHelper stockDB = new DictionaryOpenHelper(this);
		stockDB.open();
		List<Map<String, String>> stocks = stockDB.selectStock(key);
		stockDB.close();
		return stocks;
	}

	/**
	 * Same open-query-close pattern as getSelectStock, used once to fill the doctor title adapter.
	 */
	public List<String> getTitleList() {
		DictionaryOpenHelper stockDB = new DictionaryOpenHelper(this);
		stockDB.open();
		List<String> stocks = stockDB.getTitleList();
		stockDB.close();
		return stocks;
	}

	// collapses the hospital suggestion list
	private void defaultHeight() {
		ViewGroup.LayoutParams params = lv_hospital.getLayoutParams();
		// Height 0 hides the rows while the view stays visible; the hospital watcher sets a height
		// again on the next match.
		params.height = 0;
		lv_hospital.setLayoutParams(params);
	}

	private void getlogininfo(LoginInfo info) {
		RegisterAsyncTask task = new RegisterAsyncTask(info);
		task.setDialogCancel(this, false, "", task);
		task.setShowDialog(false);
		task.execute();

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_register);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.register_code_btn:
			String mobile = et_mobile.getText().toString();

			// The code is requested only when isMobileNO accepts the number and checkPhone returns
			// false; either failing check shows the same toast.
			if (!StringUtils.isMobileNO(mobile))
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			else if (StringUtils.checkPhone(mobile))
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			else {

				// The String constructor makes networkRequests call AppClient.getcode, and a
				// success reply starts the countdown.
				RegisterAsyncTask task = new RegisterAsyncTask(mobile);
				task.setDialogCancel(this, true, "", task);
				task.execute();

			}
			break;
		case R.id.register_commit_btn:
			String Hospital = et_Hospital.getText().toString();
			String mobiles = et_mobile.getText().toString();
			String dept = et_dept.getText().toString();
			String realname = et_realname.getText().toString();
			String code = et_code.getText().toString();
			String doctor = sp_doctor.getText().toString();
			// Checks run in this order, and the first failure shows its toast and stops; the
			// doctor title also fails while it still equals the select_register_doctor string.
			if (StringUtils.isEmpty(Hospital))
				Toast.makeText(this, "医院为空", Toast.LENGTH_SHORT).show();
			else if (StringUtils.isEmpty(dept))
				Toast.makeText(this, "科室为空", Toast.LENGTH_SHORT).show();

			else if (StringUtils.isEmpty(doctor)
					|| doctor.equals(getString(R.string.select_register_doctor)))
				Toast.makeText(this, "医生职称为空", Toast.LENGTH_SHORT).show();
			else if (StringUtils.isEmpty(realname))
				Toast.makeText(this, "真实姓名为空", Toast.LENGTH_SHORT).show();
			else if (StringUtils.isEmpty(mobiles))
				Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
			else if (!StringUtils.isMobileNO(mobiles))
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			else if (StringUtils.isEmpty(code))
				Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
			else {
				RegisterItem item = new RegisterItem();
				item.setValidationCode(code);
				item.setDeptName(dept);
				item.setHospitalName(Hospital);
				item.setMobile(mobiles);
				item.setRealName(realname);
				item.setTitle(doctor);
				// username is "c" + three random digits + the mobile number
				int i = (int) (Math.random() * 900) + 100;
				item.setUsername("c" + i + mobiles);
				item.setSex("1");
				item.setEmail("");
				// Stored before the agreement check, so it is saved even when the box is
				// unchecked; RegisterSetPasswordActivity reads this object later and adds the
				// password to it.
				CommAppContext.setRegisterItem(item);

				if (cb_Agreenment.isChecked()) {
					// Sends AppClient.ValidateUser with the item; only a success reply moves on to
					// the password screen.
					RegisterAsyncTask task2 = new RegisterAsyncTask(item);
					task2.setDialogCancel(this, true, "", task2);
					task2.execute();
				} else {
					Toast.makeText(this, "选择同意注册协议", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.register_agree_btn:
			Intent intent = new Intent(this, RegisterAgreeActivity.class);
			startActivity(intent);
			break;
		case R.id.title_home_back:

			this.finish();
			break;
		}
	}

	/**
	 * Drives btn_getcode: each tick disables it and shows the whole seconds left, and onFinish
	 * restores its label and enables it again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setClickable(false);
			// Integer division drops the remainder, so 42500 ms shows 42.
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void dialog() {

		// A new dialog and view are built on each call, so the list listener set below always
		// belongs to the dialog being shown.
		showDialog = new Dialog(this, R.style.FullScreenDialog);

		Display display = this.getWindowManager().getDefaultDisplay();
		View main = LayoutInflater.from(this).inflate(R.layout.doctor_dialog,
				null);
		// The width is five sixths of the display width, so 1080 px gives 900, and the height
		// wraps the content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				display.getWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		showDialog.setContentView(main, params);
		showDialog.show();
		showDialog.setCancelable(true);
		showDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = showDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.AnimationPreviewPop);
		ListView lv_doctorListView = (ListView) main
				.findViewById(R.id.dialog_doctor_lv);
		lv_doctorListView.setAdapter(adapter);
		lv_doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Shows the picked title and switches it to gray_text; onClick later reads this
				// text as the doctor title.
				sp_doctor.setText(adapter.getItem(arg2));
				sp_doctor.setTextColor(getResources().getColor(
						R.color.gray_text));
				showDialog.dismiss();
			}
		});

	}

	/**
	 * Each constructor sets one of item, mobile or info; networkRequests and handleResponse branch
	 * on which is non-null in the same order, and the raw reply is kept in the inherited results
	 * field.
	 */
	private class RegisterAsyncTask extends BaseAsyncTask {
		private RegisterItem item;
		private String mobile;
		private LoginInfo info;

		public RegisterAsyncTask(RegisterItem item) {
			this.item = item;
		}

		public RegisterAsyncTask(String mobile) {
			this.mobile = mobile;
		}

		public RegisterAsyncTask(LoginInfo info) {
			this.info = info;
		}

		@Override
		public String networkRequests() {
			if (item != null)
				return results = AppClient.ValidateUser(item);
			else if (info != null)
				return results = AppClient.Login(info);
			else
				return results = AppClient.getcode(mobile);
		}

		@Override
		public void handleResponse() {
			System.out.println("result====" + results);
			CallResult result = JsonParser.getCallResult(results);
			// A call result of 1 means success; any other value shows the server's error message.
			if (result.getCallResult() == 1) {
				if (item != null) {
					Intent intent = new Intent(RegisterActivity.this,
							RegisterSetPasswordActivity.class);
					startActivity(intent);
				} else if (info != null) {
					CommAppContext.setUsername(info.getUsername() + ":"
							+ result.getResultMessage());
				} else {
					Toast.makeText(RegisterActivity.this, "发送成功",
							Toast.LENGTH_SHORT).show();
					// The countdown starts only here, so the code button locks only after the
					// server accepts the request.
					time.start();
				}
			} else {
				Toast.makeText(RegisterActivity.this, result.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
