/*
 * Study screen that shows one fragment at a time in the subject_fl container, switched by three
 * tab radio buttons and titled with the "studyname" intent extra. Normally the tabs show the
 * to-upload and uploaded lists. When the "isfordemo" extra is true, every tab shows a
 * ReportFragment, and an integer "type" argument of 1, 2 or 3 tells it which tab it is for.
 * Callbacks from the list fragments and from UploadedAdapter replace the container: a selected
 * item opens ChildItemFragment on the back stack, and a changed code opens
 * UploadedPictureFragment.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.UploadedAdapter;
import com.sydelio.crabyter.fragment.ChildItemFragment;
import com.sydelio.crabyter.fragment.ReportFragment;
import com.sydelio.crabyter.fragment.ReportListItemFragment;
import com.sydelio.crabyter.fragment.To_UploadFragment;
import com.sydelio.crabyter.fragment.UploadedFragment;
import com.sydelio.crabyter.fragment.UploadedPictureFragment;
import com.wy.ui.impl.BaseKeyBackActivity;

//受试者列表
public class SubjectActivity extends BaseKeyBackActivity implements
		View.OnClickListener, ReportListItemFragment.OnHeadlineSelectedListener,
		ChildItemFragment.OnRemoveSelectedListener, UploadedAdapter.OnChangeListener {
	private RadioButton rb_report;
	private RadioButton rb_upload;
	private RadioButton rb_toupload;

	private ImageView img_home;
	private ImageView img_setting;
	private LinearLayout lay_back;
	private RelativeLayout lay_right;
	private RadioGroup rg_tabGroup;
	private TextView tv_title;
	private FragmentManager fm;
	/**
	 * Read once from the intent in initView(); after that it chooses the fragment for every tab
	 * click.
	 */
	private boolean isfordemo;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
			}
		}
		// The cancel-dialog flag from CommAppContext is cleared here, so only one key event goes
		// past onKeyBackSub after a dialog is cancelled.
		if (CommAppContext.isCancelDialog()) {
			CommAppContext.setCancelDialog(false);
			return false;
		} else {
			return CommAppContext.onKeyBackSub(this, keyCode, event);
		}

	}

	@Override
	public void initView() {
		img_home = (ImageView) findViewById(R.id.title_home);
		img_setting = (ImageView) findViewById(R.id.title_setting);
		lay_right = (RelativeLayout) findViewById(R.id.title_right);
		rg_tabGroup = (RadioGroup) findViewById(R.id.subject_rg);
		rb_upload = (RadioButton) findViewById(R.id.subject_uploaded);
		rb_toupload = (RadioButton) findViewById(R.id.subject_to_upload);
		rb_report = (RadioButton) findViewById(R.id.subject_report);

		img_home.setBackgroundResource(R.drawable.back);

		lay_back = (LinearLayout) findViewById(R.id.subject_home_back);

		tv_title = (TextView) findViewById(R.id.subject_title);

		tv_title.setText(getIntent().getStringExtra("studyname"));

		fm = getSupportFragmentManager();
		isfordemo = getIntent().getBooleanExtra("isfordemo", false);
		// In demo mode the report tab is checked and shown first with type 3. Otherwise init()
		// shows the to-upload list with type 0.
		if (isfordemo) {
			rb_report.setChecked(true);
			changeFragment(new ReportFragment(), 3);
		} else {
			init();
		}

		lay_back.setOnClickListener(this);
		lay_right.setOnClickListener(this);
		rb_report.setOnClickListener(this);
		rb_toupload.setOnClickListener(this);
		rb_upload.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_subject);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.subject_home_back:
			finish();
			// Leaving the study clears the study id stored in CommAppContext.
			CommAppContext.setStudyid("");
			break;
		case R.id.subject_to_upload:
			if (isfordemo) {
				changeFragment(new ReportFragment(), 1);

			} else {

				changeFragment(new To_UploadFragment(), 0);
			}
			break;
		case R.id.subject_uploaded:
			if (isfordemo) {
				changeFragment(new ReportFragment(), 2);

			} else {
				changeFragment(new UploadedFragment(), 0);
			}
			break;
		case R.id.subject_report:
			changeFragment(new ReportFragment(), 3);
			break;
		case R.id.title_right:
			Intent intent = new Intent(SubjectActivity.this,
					SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onArticleSelected(int position, String data) {
		// The selected title is stored in CommAppContext and also passed to the child fragment,
		// together with the list position as "back_icon". Adding the transaction to the back stack
		// under the tag "baseline_fragment" makes Back return to the list.
		CommAppContext.setTitle(data);
		Fragment newFragment = new ChildItemFragment();
		Bundle args = new Bundle();
		args.putString("title", data);
		args.putInt("back_icon", position);
		newFragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.subject_fl, newFragment,
				"baseline_fragment");
		transaction.addToBackStack("baseline_fragment");

		transaction.commit();
	}

	@Override
	public void onRemove(boolean isremove) {

	}

	/**
	 * This is the normal start-up path: the to-upload list with type 0 and no back-stack entry.
	 */
	private void init() {
		Fragment f = new To_UploadFragment();
		initFragment(f);
	}

	public void changeFragment(Fragment f, int type) {
		changeFragment(f, false, type);
	}

	public void initFragment(Fragment f) {
		changeFragment(f, false, 0);
	}

	/**
	 * Each call gives the fragment a new argument bundle that holds only "type", then replaces
	 * whatever fragment is in subject_fl. The init flag puts the replacement on the back stack,
	 * but every shown caller passes false, so switching tabs never stacks.
	 */
	private void changeFragment(Fragment f, boolean init, int type) {
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);

		ft.replace(R.id.subject_fl, f);

		if (init) {
			ft.addToBackStack(null);
		}

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	/**
	 * Same as the type overload, except that the bundle holds the string argument "code" instead
	 * of "type".
	 */
	private void changeFragment(Fragment f, boolean init, String code) {
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		f.setArguments(bundle);

		ft.replace(R.id.subject_fl, f);

		if (init) {
			ft.addToBackStack(null);
		}

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public void onChange(String code) {
		// UploadedAdapter reports a code, and its pictures fragment replaces the container without
		// a back-stack entry.
		changeFragment(new UploadedPictureFragment(), false, code);
	}
}
