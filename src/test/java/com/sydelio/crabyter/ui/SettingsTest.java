/*
 * Exercises the settings screen and the screens it opens against the test server, after the login
 * in signIn that every test shares. Each test fills one form with type and click, then checks the
 * toast, whether the activity finishes, and the session kept in CommAppContext. The logout test
 * also checks the Crabyter preferences and which services were stopped. Tests that need a screen
 * to refresh later, or to start without the main screen, build it themselves through Robolectric.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sydelio.crabyter.AppTestSupport;
import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.MobileCodePairItem;
import com.sydelio.crabyter.service.GetTokenService;
import com.sydelio.crabyter.service.UploadService;
import com.wy.common.AppClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Settings, change info, change or bind mobile, change password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	/**
	 * The screen login returned. It opens settings, and after a confirmed logout it must be
	 * finishing as well.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		createAccount("doctor1", "secret1", "13800000001");
		main = login("doctor1", "secret1");
	}

	/**
	 * The main screen's title button starts settings; next is given the expected class and returns
	 * that activity.
	 */
	private SettingActivity settings() {
		click(main, R.id.title_right);
		return next(main, SettingActivity.class);
	}

	/**
	 * Replaces the ActivityManager shadow's running-service list with one entry per class, with
	 * only its component set, so code that asks which services run sees exactly these.
	 */
	private static void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
			list.add(info);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(list);
	}

	@Test
	public void settingsShowTheUserAndLeadToEachScreenAndLogOut() {
		SettingActivity settings = settings();
		// The user line is the username and the department on two lines.
		assertEquals("版本号 1.0", text(settings, R.id.setting_version_no));
		assertEquals("doctor1\n肿瘤科", text(settings, R.id.setting_user_info));
		click(settings, R.id.setting_rb_change_info);
		next(settings, ChangeInfoActivity.class);
		click(settings, R.id.setting_rb_change_mobile);
		next(settings, ChangeMobileActivity.class);
		click(settings, R.id.setting_rb_change_pd);
		next(settings, ChangePasswordActivity.class);
		click(settings, R.id.setting_rb_help);
		HelpActivity help = next(settings, HelpActivity.class);
		assertTrue(loadedUrl(help.getWindow().getDecorView(), R.id.help_webview).endsWith("/app/AppHtml/Help"));

		// A remembered login and both running services are set up first, so the logout has
		// something to clear and stop.
		SharedPreferences prefs = settings.getSharedPreferences("Crabyter", Context.MODE_PRIVATE);
		prefs.edit().putString("username", "doctor1").putString("password", "secret1").putLong("logindate", 5).commit();
		running(GetTokenService.class, UploadService.class);
		// Cancelling keeps the session. Confirming opens login, blanks the stored password, sets
		// the login date to 0, drops the login item, stops both services and finishes main.
		click(settings, R.id.setting_rb_logout);
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		assertNotNull(CommAppContext.getLoginItem());
		click(settings, R.id.setting_rb_logout);
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		next(settings, LoginActivity.class);
		assertEquals("", prefs.getString("password", null));
		assertEquals(0, prefs.getLong("logindate", -1));
		assertNull(CommAppContext.getLoginItem());
		// All stopped-service intents are drained, since their order is not checked.
		List<String> stopped = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(settings).getNextStoppedService()) != null) {
			stopped.add(intent.getComponent().getClassName());
		}
		assertTrue(stopped.contains(GetTokenService.class.getName()));
		assertTrue(stopped.contains(UploadService.class.getName()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMessagesShortcutOpensTheMessages() {
		SettingActivity settings = settings();
		// The messages shortcut opens MainActivity on the message tab and finishes settings.
		click(settings, R.id.setting_rb_message);
		MainActivity messages = next(settings, MainActivity.class);
		await("the message list", () -> messages.findViewById(R.id.lv_doctor_message) != null);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changeInfoIsPrefilledCheckedAndSaved() {
		// Built through a controller so pause and resume can refresh its user line after the save.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		click(settings, R.id.setting_rb_change_info);
		ChangeInfoActivity info = next(settings, ChangeInfoActivity.class);
		assertEquals("王医生", text(info, R.id.change_info_realname));
		assertEquals("北京协和医院", text(info, R.id.change_info_hospital));
		assertEquals("主治医师", text(info, R.id.change_info_doctor));
		assertEquals("13800000001", text(info, R.id.change_info_mobiles));

		// An empty department is refused with a toast.
		type(info, R.id.change_info_dept, "");
		click(info, R.id.change_info_commit_btn);
		awaitToast("科室为空");
		// Part of a hospital name fills a suggestion list. performItemClick with a null view
		// passes only the position, here the first match, whose full name replaces the text.
		type(info, R.id.change_info_hospital, "华西");
		ListView hospitals = (ListView) info.findViewById(R.id.lstv_change_all);
		hospitals.performItemClick(null, 0, 0);
		assertEquals("四川大学华西医院", text(info, R.id.change_info_hospital));
		// The title field opens a dialog list; its first item becomes the title checked on the
		// login item after saving.
		click(info, R.id.change_info_doctor);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doctor_lv)).performItemClick(null, 0, 0);
		type(info, R.id.change_info_dept, "胸外科");
		type(info, R.id.change_info_realname, "王主任");
		type(info, R.id.change_info_username, "doctor9");
		click(info, R.id.change_info_commit_btn);
		// Saving finishes the form. The session string starts with the new username and a colon,
		// so renaming changes the session.
		await("the saved info", info::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("主任医师", CommAppContext.getLoginItem().getTitle());
		assertTrue(CommAppContext.getUsername().startsWith("doctor9:"));

		controller.pause().resume();
		assertEquals("doctor9\n胸外科", text(settings, R.id.setting_user_info));
	}

	@Test
	public void changeMobileNeedsTheOldNumbersCodeAndLogsInAgain() {
		// The old-number field shows because the user has a mobile. A number that does not match
		// it is refused by toast.
		ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
		assertEquals(View.VISIBLE, change.findViewById(R.id.change_old_mobile).getVisibility());
		type(change, R.id.change_old_mobile, "13800000009");
		click(change, R.id.changemobile_oldcode_btn);
		awaitToast("原手机号不正确");
		type(change, R.id.change_old_mobile, "13800000001");
		// requestCode asks for a code through the given button; sms is given the number and
		// supplies the code sent to it.
		requestCode(change, R.id.changemobile_oldcode_btn, "13800000001");
		type(change, R.id.change_mobile, "13800000002");
		requestCode(change, R.id.changemobile_code_btn, "13800000002");
		type(change, R.id.changemobile_get_oldcode, sms("13800000001"));
		type(change, R.id.changemobile_get_code, sms("13800000002"));
		// Kept so the test can see the commit log in again with a different session.
		String session = CommAppContext.getUsername();
		click(change, R.id.change_mobile_commit);
		await("the new login", change::isFinishing);
		assertEquals("13800000002", CommAppContext.getLoginItem().getMobile());
		assertNotEquals(session, CommAppContext.getUsername());
	}

	@Test
	public void aUserWithoutANumberBindsOne() {
		// The number is unbound on the server with a fresh code, and the cached login item's
		// mobile is blanked too. The screen then opens without the old-number field.
		AppClient.getcode("13800000001");
		MobileCodePairItem unbind = new MobileCodePairItem();
		unbind.setMobileNumber("13800000001");
		unbind.setValidationCode(sms("13800000001"));
		AppClient.UnBindMobile(unbind);
		CommAppContext.getLoginItem().setMobile("");

		ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
		assertEquals(View.GONE, change.findViewById(R.id.change_old_mobile).getVisibility());
		type(change, R.id.change_mobile, "13800000003");
		// Committing without the new number's code is refused by toast.
		click(change, R.id.change_mobile_commit);
		awaitToast("新手机号验证码为空");
		requestCode(change, R.id.changemobile_code_btn, "13800000003");
		type(change, R.id.changemobile_get_code, sms("13800000003"));
		click(change, R.id.change_mobile_commit);
		awaitToast("修改手机号成功");
		assertTrue(change.isFinishing());
		assertEquals("13800000003", CommAppContext.getLoginItem().getMobile());
	}

	@Test
	public void changePasswordChecksTheOldOneAndLogsInAgain() {
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// A mismatched confirmation is reported before a wrong old password, so the old password
		// is corrected last.
		type(change, R.id.change_old_pd, "wrong");
		type(change, R.id.change_pd, "newpass");
		type(change, R.id.change_affirm_pd1, "other");
		click(change, R.id.change_commit);
		awaitToast("两次密码输入不一致");
		type(change, R.id.change_affirm_pd1, "newpass");
		click(change, R.id.change_commit);
		awaitToast("原密码输入不正确");
		type(change, R.id.change_old_pd, "secret1");
		click(change, R.id.change_commit);
		awaitToast("修改成功");
		assertTrue(change.isFinishing());
		// CommAppContext keeps the new password, and a fresh login with it shows the server took
		// it.
		assertEquals("newpass", CommAppContext.getPassword());
		login("doctor1", "newpass");
	}

	@Test
	public void aCallWithAWrongTokenIsRefused() {
		// Waits until the badge and study grid have loaded, so the main screen's own calls are
		// done before the session is altered and only the password change runs with it.
		await("the main screen's own calls", () -> main.findViewById(R.id.messagr_noread_count).getVisibility() == View.VISIBLE
				&& ((GridView) main.findViewById(R.id.fragment_study_gv)).getAdapter().getCount() > 0);
		// Only the part after the colon is altered. The server refuses the call, the expired-login
		// toast shows and the form stays open.
		CommAppContext.setUsername("doctor1:wrong");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.change_old_pd, "secret1");
		type(change, R.id.change_pd, "newpass");
		type(change, R.id.change_affirm_pd1, "newpass");
		click(change, R.id.change_commit);
		awaitToast("登录已失效，请重新登录");
		assertFalse(change.isFinishing());
	}
}
