/*
 * Starts the app from the splash screen with the Crabyter preferences seeded by hand and checks
 * where it leads: the guide on first run, login on later runs, or the main screen when a
 * remembered login is recent and still valid. splash lets two seconds pass on the main looper, so
 * the splash's delayed step has run before next reads the started activity.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydelio.crabyter.AppTestSupport;
import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.service.GetTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start screen and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	/**
	 * Milliseconds in a day. A remembered login six days old is used; one eight days old is not.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * The preferences file the app itself reads and writes.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Crabyter", Context.MODE_PRIVATE);
	}

	private AppStartActivity splash() {
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return start;
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageLeadsToLogin() {
		AppStartActivity start = splash();
		GuideActivity guide = next(start, GuideActivity.class);
		assertTrue(start.isFinishing());
		// The first run stores isfrist as 1, which later runs use to skip the guide.
		assertEquals(1, prefs().getInt("isfrist", 0));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpagers);
		assertEquals(2, pager.getAdapter().getCount());
		// Of the two pages only the last shows the bottom button; idling lays out page 1 before
		// its child is read.
		pager.setCurrentItem(1);
		idle();
		View button = pager.getChildAt(1).findViewById(R.id.viewpager_bottom);
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.viewpager_bottom).getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunsOpenTheLoginAndAnOldRememberedLoginIsNotUsed() {
		// With isfrist set and nothing remembered, the splash goes straight to login; a remembered
		// login eight days old also ends at login.
		prefs().edit().putInt("isfrist", 1).commit();
		next(splash(), LoginActivity.class);

		createAccount("doctor1", "secret1", "13800000001");
		prefs().edit().putString("username", "doctor1").putString("password", "secret1")
				.putLong("logindate", System.currentTimeMillis() - 8 * DAY).commit();
		next(splash(), LoginActivity.class);
	}

	@Test
	public void aRememberedLoginLogsInByItself() {
		createAccount("doctor1", "secret1", "13800000001");
		prefs().edit().putInt("isfrist", 1).putString("username", "doctor1").putString("password", "secret1")
				.putLong("logindate", System.currentTimeMillis() - 6 * DAY).commit();
		// At six days old the stored name and password log in by themselves, set the session and
		// start GetTokenService.
		AppStartActivity start = splash();
		next(start, MainActivity.class);
		assertEquals("王医生", CommAppContext.getLoginItem().getRealName());
		assertTrue(CommAppContext.getUsername().startsWith("doctor1:"));
		assertEquals(GetTokenService.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aRememberedLoginWithAChangedPasswordGoesToLogin() {
		createAccount("doctor1", "secret1", "13800000001");
		// The login date is current, but the stored password no longer matches, so the automatic
		// login fails and login opens.
		prefs().edit().putInt("isfrist", 1).putString("username", "doctor1").putString("password", "old")
				.putLong("logindate", System.currentTimeMillis()).commit();
		next(splash(), LoginActivity.class);
	}
}
