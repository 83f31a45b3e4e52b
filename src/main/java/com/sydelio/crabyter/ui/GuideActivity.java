/*
 * Shows the welcome pages in a ViewPager and saves an "isfrist" value of 1 in the "Crabyter"
 * preferences. If the activity was only brought to the front of an existing task, it closes at
 * once and does neither.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.viewpagerAdapter;
import com.wy.ui.impl.BaseKeyBackActivity;

/**
 * 
 * ClassName: GuideActivity Class Function: * 应用欢迎首页
 */
public class GuideActivity extends BaseKeyBackActivity {

	private ViewPager viewPager;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public boolean setOnkeyDown(int arg0, KeyEvent arg1) {
		// Back goes through onKeyBackMain, the handler for top-level screens, not onKeyBackSub.
		return CommAppContext.onKeyBackMain(this, arg0, arg1);
	}

	@Override
	public void initView() {
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was reused, so the guide is
		// not shown again.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			viewPager = (ViewPager) findViewById(R.id.viewpagers);
			sharedPreferences = getSharedPreferences("Crabyter", MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putInt("isfrist", 1);
			// commit writes synchronously, so the flag is already stored when the pager is set up.
			editor.commit();
			viewpagerAdapter adapter = new viewpagerAdapter(this);
			viewPager.setAdapter(adapter);
			// All three callbacks are empty, so page changes cause no extra work here.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_welcome);
	}

}
