/*
 * Lets a logged-in user edit their profile. initView fills the form from the stored login item,
 * suggests hospitals from a local dictionary database as the hospital text changes, and lets the
 * user pick a doctor title from a dialog list. Submitting validates the fields and starts a chain
 * of three RegisterAsyncTask runs: an update request, then a login that returns a token, then a
 * user-info request. Each step is launched from the previous task's handleResponse. Only the last
 * step stores the new login item in CommAppContext and closes the screen.
 */
package com.sydelio.crabyter.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.HospitalListAdapter;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.LoginInfo;
import com.sydelio.crabyter.bean.LoginItem;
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

public class ChangeInfoActivity extends BaseKeyBackActivity implements
		View.OnClickListener {
	private Button btn_commit;
	private EditText et_Hospital;
	private EditText et_dept;
	private EditText et_email;
	private EditText et_realname;
	private EditText et_username;
	private RelativeLayout lay_right;
	private TextView tv_mobile;
	private ImageView img_home;
	private ImageView img_setting;
	/**
	 * Built once in initView from the dictionary's title list and reused by every title dialog
	 * that dialog() opens.
	 */
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Replaced each time dialog() runs; the item listener dismisses whichever dialog was created
	 * last.
	 */
	Dialog showDialog;
	/**
	 * Suggestion list under the hospital field; it is hidden by setting its height to 0 rather
	 * than by removing its adapter.
	 */
	private ListView lv_change_hospital;
	private LinearLayout lay_back;
	/**
	 * Shows the chosen title; onClick treats it as empty while it still equals the
	 * select_register_doctor string.
	 */
	private TextView sp_doctor;
	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		// Back-key handling is handed wholly to CommAppContext with this activity.
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void initView() {
		et_Hospital = (EditText) findViewById(R.id.change_info_hospital);
		et_email = (EditText) findViewById(R.id.change_info_emails);
		et_dept = (EditText) findViewById(R.id.change_info_dept);
		sp_doctor = (TextView) findViewById(R.id.change_info_doctor);
		btn_commit = (Button) findViewById(R.id.change_info_commit_btn);
		et_realname = (EditText) findViewById(R.id.change_info_realname);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_home.setBackgroundResource(R.drawable.back);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		lay_right = (RelativeLayout) findViewById(R.id.title_right);
		tv_mobile = (TextView) findViewById(R.id.change_info_mobiles);
		et_username = (EditText) findViewById(R.id.change_info_username);
		lay_right.setVisibility(View.GONE);
		// The fields keep their layout defaults when no login item is stored.
		if (CommAppContext.getLoginItem() != null) {
			LoginItem item = CommAppContext.getLoginItem();
			tv_mobile.setText(item.getMobile());
			et_username.setText(item.getUsername());
			et_email.setText(item.getEmail());
			et_Hospital.setText(item.getHospitalName());
			et_realname.setText(item.getRealName());
			et_dept.setText(item.getDeptName());
		}
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		lay_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		lay_right.setOnClickListener(this);
		lv_change_hospital = (ListView) findViewById(R.id.lstv_change_all);
		lv_change_hospital.setOnItemClickListener(lv_hospital_listener);
		// The title list is copied into an array because the ArrayAdapter is built from a String
		// array here.
		List<String> lsts = this.getTitleList();
		String[] titles = new String[lsts.size()];
		int len = 0;
		for (String lst : lsts) {
			titles[len++] = lst;
		}
		adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.spinner_layout_common, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int size=0;
		// Shows the stored title only if it exactly matches one of the dictionary titles; a null
		// stored title ends the loop at once and leaves the text unchanged.
		if (CommAppContext.getLoginItem() != null) {
			for (String lst : lsts) {
				if (CommAppContext.getLoginItem().getTitle() != null) {
					if (CommAppContext.getLoginItem().getTitle().equals(lst)) {
						sp_doctor.setText(lst);
					}
					size++;
				} else {
					break;
				}
			}
		}
		// Runs on every edit of the hospital field, including the setText made when a suggestion
		// is picked.
		et_Hospital.addTextChangedListener(new TextWatcher() {
			HospitalListAdapter hospitalListAdapter = null;
			ArrayList<String> list = null;
			private String key;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				key = et_Hospital.getText().toString();
				// A blank or whitespace-only key clears the suggestions: the adapter gets a null
				// list and the list view is collapsed to height 0.
				if (key == null || "".equals(key.trim())) {
					list = null;
					if (hospitalListAdapter == null) {
						hospitalListAdapter = new HospitalListAdapter(
								ChangeInfoActivity.this);
					}
					defaultHeight();
					hospitalListAdapter.setList(list);
					lv_change_hospital.setAdapter(hospitalListAdapter);
					hospitalListAdapter.notifyDataSetChanged();
				} else {
					// Each change opens and closes the database again through getSelectStock; only
					// the "name" value of each row is shown.
					List<Map<String, String>> lst = getSelectStock(key);
					// The same ArrayList is cleared and reused between queries, so the adapter
					// keeps one list instance.
					if (list == null) {
						list = new ArrayList<String>();
					} else {
						list.clear();
					}
					for (Map<String, String> map : lst) {
						list.add(map.get("name").toString());
					}
					// With matches the list is resized to fit its rows; with none it is collapsed,
					// so typing a name not in the database hides the list.
					if (list.size() > 0) {
						if (hospitalListAdapter == null) {
							hospitalListAdapter = new HospitalListAdapter(
									ChangeInfoActivity.this);
						}
						hospitalListAdapter.setList(list);
						lv_change_hospital.setAdapter(hospitalListAdapter);
						CommAppContext
								.setListViewHeightBasedOnChildren(lv_change_hospital);
						hospitalListAdapter.notifyDataSetChanged();
					} else {
						defaultHeight();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		sp_doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	/**
	 * 医院模糊查询
	 */
	public List<Map<String, String>> getSelectStock(String query) {
		// Opens the helper, runs the query and closes it before returning, so no connection is
		// held between keystrokes.
		DictionaryOpenHelper stockDB = new DictionaryOpenHelper(this);
		stockDB.open();
		List<Map<String, String>> stocks = stockDB.selectStock(query);
		stockDB.close();
		return stocks;
	}

	/**
	 * 获取医生职称列表
	 */
	public List<String> getTitleList() {
		// Called once from initView and uses the same open, query, close pattern as
		// getSelectStock.
		DictionaryOpenHelper stockDB = new DictionaryOpenHelper(this);
		stockDB.open();
		List<String> stocks = stockDB.getTitleList();
		stockDB.close();
		return stocks;
	}

	private void defaultHeight() {
		ViewGroup.LayoutParams params = lv_change_hospital.getLayoutParams();
		// Zero height hides the suggestions but keeps the adapter, so the next match can show them
		// again by resizing.
		params.height = 0;
		lv_change_hospital.setLayoutParams(params);
	}

	AdapterView.OnItemClickListener lv_hospital_listener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView listView = (ListView) parent;
			String por = (String) listView.getItemAtPosition(position);
			// setText fires the text watcher, which may resize the list again, so defaultHeight
			// must run afterwards to keep it hidden. The cursor is moved to the end of the picked
			// name.
			et_Hospital.setText(por);
			et_Hospital.setSelection(por.length());
			defaultHeight();
		}
	};

	/**
	 * Runs one of three requests, chosen by the constructor used: a RegisterItem means update, a
	 * LoginInfo means login, and otherwise a user-info request with the username and password
	 * fields.
	 */
	private class RegisterAsyncTask extends BaseAsyncTask {
		private RegisterItem item;
		private LoginInfo info;
		private String username;
		private String password;

		public RegisterAsyncTask(RegisterItem item) {
			super();
			this.item = item;
		}

		public RegisterAsyncTask(String username,String password) {
			super();
			this.username = username;
			this.password=password;
		}
		public RegisterAsyncTask(LoginInfo info) {
			super();
			this.info = info;
		}
		@Override
		public String networkRequests() {
			// Checked in the order item, info, then the username pair; the response string is kept
			// in results for handleResponse.
			if (item != null) {
				results = AppClient.UpdateUser(item);
				return results;
			} else if (info != null) {
				results = AppClient.Login(info);
				return results;
			} else {
				results =  AppClient.getuserinfo(username, password);
				return results;
			}
		}

		@Override
		public void handleResponse() {
			// Only the user-info step reaches here. It shows success, replaces the stored login
			// item with the parsed response and finishes the activity.
			if (this.item == null && this.info == null) {
				Toast.makeText(ChangeInfoActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				LoginItem item = JsonParser.getLoginSuccess(results);
				CommAppContext.setLoginItem(item);
				ChangeInfoActivity.this.finish();
			} else {
				CallResult result = JsonParser.getCallResult(results);
				// A call result of 1 moves the chain forward. After login, the result message is
				// used as the token for the user-info request and stored as "username:token".
				// After update, a login runs with the stored password and the new username.
				if (result.getCallResult() == 1) {
					if (info != null) {
						getlogininfo(result.getResultMessage(),
								info.getUsername());
						CommAppContext.setUsername(info.getUsername() + ":"
								+ result.getResultMessage());
					} else {
						getToken(CommAppContext.getPassword(), item.getUsername());
					}
				} else {
					// Any other result shows the server's error message and stops the chain,
					// leaving the screen open.
					Toast.makeText(ChangeInfoActivity.this,
							result.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	/**
	 * Second step of the chain; building a LoginInfo makes the task take the login branch.
	 */
	private void getToken(String password, String username) {
		LoginInfo info = new LoginInfo();
		info.setPassword(password);
		info.setUsername(username);
		RegisterAsyncTask task = new RegisterAsyncTask(info);
		task.setDialogCancel(this, false, "", task);
		task.execute();
	}
	private void getlogininfo(String token, String username) {
		// The token goes into the password parameter of the two-string constructor, so getuserinfo
		// receives the username and the token.
		RegisterAsyncTask task = new RegisterAsyncTask(username, token);
		task.setDialogCancel(this, false, "", task);
		task.execute();
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_change_info);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.change_info_commit_btn:
			String Hospital = et_Hospital.getText().toString();
			String dept = et_dept.getText().toString();
			String realname = et_realname.getText().toString();
			String email = et_email.getText().toString();
			String doctor = sp_doctor.getText().toString();
			String usrename = et_username.getText().toString();
			// Checks run in this order and stop at the first failure with a toast; email is sent
			// but not required.
			if (StringUtils.isEmpty(usrename)) {
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(Hospital)) {
				Toast.makeText(this, "医院为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(dept)) {
				Toast.makeText(this, "科室为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(doctor)
					|| doctor.equals(getString(R.string.select_register_doctor))) {
				Toast.makeText(this, "医生职称为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(realname)) {
				Toast.makeText(this, "真实姓名为空", Toast.LENGTH_SHORT).show();
			} else {
				RegisterItem item = new RegisterItem();
				item.setDeptName(dept);
				item.setHospitalName(Hospital);
				item.setRealName(realname);
				item.setTitle(doctor);
				item.setUsername(usrename);
				// Validation code, password and sex are sent as empty strings. Mobile comes from
				// the stored login item, which must be set at this point.
				item.setValidationCode("");
				item.setPassword("");
				item.setMobile(CommAppContext.getLoginItem().getMobile());
				item.setSex("");
				item.setEmail(email);
				RegisterAsyncTask task = new RegisterAsyncTask(item);
				task.setDialogCancel(this, false, "", task);
				task.execute();
			}
			break;
		case R.id.title_home_back:
			finish();
			break;
		case R.id.title_right:
			// Opens the main screen and finishes this one.
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void dialog() {
		showDialog = new Dialog(this, R.style.FullScreenDialog);
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		LayoutInflater inflater = LayoutInflater.from(this);
		View main = inflater.inflate(R.layout.doctor_dialog, null);
		// Dialog width is five sixths of the display width, so a 1080-pixel display gives 900.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth() * 5 / 6,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		showDialog.setContentView(main, params);
		showDialog.show();
		// The dialog can be closed with the back key or by touching outside it.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a title copies it to the title view and grays its text before the dialog
				// closes.
				sp_doctor.setText(adapter.getItem(position));
				sp_doctor.setTextColor(ChangeInfoActivity.this.getResources()
						.getColor(R.color.gray_text));
				showDialog.dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
