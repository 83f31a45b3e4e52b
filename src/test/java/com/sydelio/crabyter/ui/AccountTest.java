/*
 * Walks the account screens end to end against the test's CrabyterServer. Accounts are created
 * through AppClient or the register screen, codes and passwords are read from the server's SMS
 * log, and the tests follow the screens each activity starts. Most checks wait for a toast,
 * because the screens report both their own field checks and the server's answers that way. next()
 * consumes started activities in launch order, so a screen's launches must be taken in the order
 * they happen.
 */
package com.sydelio.crabyter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sydelio.crabyter.AppTestSupport;
import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.service.GetTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Login, register, forgotten password and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	@Test
	public void loginChecksItsFieldsRemembersThePasswordAndOpensTheMainScreen() {
		// The account is made directly through the client, so only the login screen itself is
		// under test.
		createAccount("doctor1", "secret1", "13800000001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the username check comes first; the password check follows on
		// the next tap.
		click(login, R.id.login_btn);
		awaitToast("用户名为空");
		type(login, R.id.login_username_et, "doctor1");
		click(login, R.id.login_btn);
		awaitToast("密码为空");
		type(login, R.id.login_password_et, "wrong");
		click(login, R.id.login_btn);
		awaitToast("用户名或密码错误");

		type(login, R.id.login_password_et, "secret1");
		((CheckBox) login.findViewById(R.id.login_member_btn)).setChecked(true);
		click(login, R.id.login_btn);
		next(login, MainActivity.class);
		SharedPreferences prefs = login.getSharedPreferences("Crabyter", Context.MODE_PRIVATE);
		assertEquals("secret1", prefs.getString("password", ""));
		assertEquals("13800000001", CommAppContext.getLoginItem().getMobile());
		// A successful login also starts the token service.
		assertEquals(GetTokenService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());

		// The login screen is still live after starting the main screen, so its other buttons can
		// be tapped and their launches taken in turn.
		click(login, R.id.login_register_btn);
		next(login, RegisterActivity.class);
		click(login, R.id.login_forget_pd_btn);
		next(login, ForgetPasswordActivity.class);
	}

	@Test
	public void registerWithDictionaryHintsCodeAgreementAndPassword() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_hospital, "协和");
		// The typed fragment narrows the hint list to one entry. Tapping it fills the field and
		// collapses the list to a height of 0.
		ListView hospitals = (ListView) register.findViewById(R.id.lstv_all);
		assertEquals(1, hospitals.getAdapter().getCount());
		tap(hospitals, 0);
		assertEquals("北京协和医院", text(register, R.id.register_hospital));
		assertEquals(0, hospitals.getLayoutParams().height);

		click(register, R.id.register_doctor);
		Dialog titles = ShadowDialog.getLatestDialog();
		// Row 2 of the title dialog gives the same title as row 2 of the dictionary's title list.
		tap((ListView) titles.findViewById(R.id.dialog_doctor_lv), 2);
		assertEquals("主治医师", text(register, R.id.register_doctor));

		type(register, R.id.register_dept, "肿瘤科");
		type(register, R.id.register_realname, "李医生");
		// A seven-digit number is refused before any code is requested.
		type(register, R.id.register_mobile, "1380000");
		click(register, R.id.register_code_btn);
		awaitToast("手机号格式不正确");
		type(register, R.id.register_mobile, "13800000002");
		click(register, R.id.register_commit_btn);
		awaitToast("验证码为空");
		requestCode(register, R.id.register_code_btn, "13800000002");
		// One second after a code is sent, the button shows a countdown instead of its label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(register, R.id.register_code_btn).endsWith("秒后重发"));

		// Picks a code that is sure to differ from the real one: 111111 if the real code is
		// 000000, otherwise 000000.
		type(register, R.id.register_code_et, "000000".equals(sms("13800000002")) ? "111111" : "000000");
		click(register, R.id.register_commit_btn);
		// The agreement box is checked before the code is sent to the server; once it is ticked,
		// the wrong code is refused.
		awaitToast("选择同意注册协议");
		((CheckBox) register.findViewById(R.id.register_agreenment)).setChecked(true);
		click(register, R.id.register_commit_btn);
		awaitToast("验证码错误");

		click(register, R.id.register_agree_btn);
		RegisterAgreeActivity agreement = next(register, RegisterAgreeActivity.class);
		// The agreement screen loads the Agreement page from the server.
		assertTrue(loadedUrl(agreement.getWindow().getDecorView(), R.id.register_agree_webview).endsWith("/app/AppHtml/Agreement"));

		type(register, R.id.register_code_et, sms("13800000002"));
		click(register, R.id.register_commit_btn);
		// The correct code opens the password screen, which finishes the registration.
		RegisterSetPasswordActivity password = next(register, RegisterSetPasswordActivity.class);
		type(password, R.id.register_affirm_pd, "secret2");
		type(password, R.id.register_affirm_pd1, "secret3");
		click(password, R.id.register_affirm_commit);
		awaitToast("两次密码输入不一致");
		type(password, R.id.register_affirm_pd1, "secret2");
		click(password, R.id.register_affirm_commit);
		next(password, MainActivity.class);
		String username = CommAppContext.getRegisterItem().getUsername();
		// The username is made up of "c", three digits and the mobile number.
		assertTrue(username.matches("c\\d{3}13800000002"));
		assertEquals("李医生", CommAppContext.getLoginItem().getRealName());
		assertEquals("北京协和医院", CommAppContext.getLoginItem().getHospitalName());

		// A second registration with the same, now registered, number is refused by the server.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.register_hospital, "北京");
		type(again, R.id.register_dept, "内科");
		// Unlike click(), this does not drain the looper; the tap on the next line drains it.
		again.findViewById(R.id.register_doctor).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doctor_lv), 0);
		type(again, R.id.register_realname, "赵医生");
		type(again, R.id.register_mobile, "13800000002");
		requestCode(again, R.id.register_code_btn, "13800000002");
		type(again, R.id.register_code_et, sms("13800000002"));
		((CheckBox) again.findViewById(R.id.register_agreenment)).setChecked(true);
		click(again, R.id.register_commit_btn);
		awaitToast("该手机号已注册");
	}

	@Test
	public void forgottenPasswordIsResetForABoundNumberOnly() {
		createAccount("doctor1", "secret1", "13800000001");
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// A number with no account behind it is refused before any code is sent.
		type(forget, R.id.forget_mobile, "13900000009");
		click(forget, R.id.forget_code_btn);
		awaitToast("该手机号未绑定");

		type(forget, R.id.forget_mobile, "13800000001");
		requestCode(forget, R.id.forget_code_btn, "13800000001");
		String code = sms("13800000001");
		type(forget, R.id.forget_get_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.forget_commit);
		awaitToast("验证码错误");
		type(forget, R.id.forget_get_code, code);
		click(forget, R.id.forget_commit);
		awaitToast("重置密码成功");
		// A successful reset closes the screen.
		assertTrue(forget.isFinishing());

		// The reset password is the latest six-digit SMS to the number, and logging in with it
		// proves the reset worked.
		login("doctor1", sms("13800000001"));
	}

	@Test
	public void theTokenServiceRenewsTheSession() {
		createAccount("doctor1", "secret1", "13800000001");
		login("doctor1", "secret1");
		String session = CommAppContext.getUsername();
		// Only created here, so the renewal is driven by the looper clock and not by a start
		// command.
		ServiceController<GetTokenService> service = Robolectric.buildService(GetTokenService.class).create();
		// Advancing the clock by one PERIOD runs the first renewal, and the wait then lets its
		// request finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GetTokenService.PERIOD));
		await("a new token", () -> !session.equals(CommAppContext.getUsername()));
		// The renewed session value still begins with the username and a colon.
		assertTrue(CommAppContext.getUsername().startsWith("doctor1:"));

		// After destroy, two further periods pass without the session changing.
		service.destroy();
		String renewed = CommAppContext.getUsername();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * GetTokenService.PERIOD));
		assertEquals(renewed, CommAppContext.getUsername());
	}
}
