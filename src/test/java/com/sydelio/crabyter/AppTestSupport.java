/*
 * Gives every test a freshly started CrabyterServer on a free port and points JsonAppClient at it
 * through a system property. It also mounts external storage and clears the static session in
 * CommAppContext, so no test sees another test's login, study or refresh flags. The static helpers
 * drive Robolectric screens: they click, type or tap, then drain the main looper with idle().
 * await() repeats that draining until a condition holds or 30 seconds pass. The instance helpers
 * read the server's SMS log, so requestCode, sms and createAccount only work between startServer
 * and stopServer.
 */
package com.sydelio.crabyter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.ui.LoginActivity;
import com.sydelio.crabyter.ui.MainActivity;
import com.wy.common.AppClient;
import com.wy.common.client.impl.JsonAppClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.CrabyterServer;

/**
 * Runs each test against a fresh server stand-in, with the storage mounted and no session.
 */
public abstract class AppTestSupport {

	/**
	 * Replaced before every test and stopped after it; the instance helpers read its SMS log.
	 */
	protected CrabyterServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server take any free port, so the real one is read back with port() to
		// build the base address.
		server = CrabyterServer.start(0);
		// Points the app's JsonAppClient at this test's server.
		System.setProperty(JsonAppClient.HOST_PROPERTY, "http://127.0.0.1:" + server.port() + "/api");
		// Mounted storage is the state every test starts from. A test that unmounts it, as the
		// error-log and recorder tests do, affects only itself, because this runs again before the
		// next test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// CommAppContext keeps the session in static fields that outlive activities and tests, so
		// every field is reset to keep an earlier login or flag from leaking in.
		CommAppContext.setLoginItem(null);
		CommAppContext.setUsername(null);
		CommAppContext.setPassword(null);
		CommAppContext.setStudyid(null);
		CommAppContext.setRefresh(false);
		CommAppContext.setPictureRefresh(false);
		CommAppContext.setCancelDialog(false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, and waits for background work, until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		// This is a wall-clock deadline of 30 seconds. Each round first idles the main looper so
		// posted callbacks run, then checks the condition, then sleeps 10 ms to give background
		// threads time.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws an AssertionError that names what was awaited.
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity to start the given screen, and brings that screen up. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the shadow's queue, so successive calls to
		// next() consume the started activities one by one, in launch order.
		await(screen.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Checks the target class before building, so a wrong screen fails here with both class
		// names.
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		// Builds the screen from the very intent that was started, so its extras arrive, and takes
		// it through create, start and resume.
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the list, as a user would. */
	public static void tap(AdapterView<?> list, int position) {
		// The row's view comes straight from the adapter, because the list may not have laid out
		// any rows in the test. The position is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The address the web view last loaded. */
	public static String loadedUrl(View root, int id) {
		return shadowOf((WebView) root.findViewById(id)).getLastLoadedUrl();
	}

	public static void pressBack(Activity activity) {
		// Only the key-down event is sent, and the looper is drained afterwards so any finish or
		// dialog dismissal takes effect.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Waits for a toast with that text. */
	public static void awaitToast(String text) {
		// Compares only against the latest toast. A matching toast left over from earlier would
		// satisfy the wait at once, which is why requestCode resets the toasts first.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a code button, then waits for this tap's own 发送成功 toast and for the stand-in's new SMS to that number. */
	public void requestCode(Activity activity, int button, String mobile) {
		// Counts the lines already logged, so only lines added after this tap are searched. For
		// example, with 2 lines already logged, subList(2, size) sees only the new ones.
		int sent = server.smsLog().size();
		// Clears earlier toasts so that an earlier 发送成功 cannot satisfy this wait.
		ShadowToast.reset();
		click(activity, button);
		awaitToast("发送成功");
		await("an SMS to " + mobile, () -> {
			List<String> log = server.smsLog();
			return log.subList(sent, log.size()).stream().anyMatch(line -> line.startsWith("SMS to " + mobile + ": "));
		});
	}

	/** Makes an account on the stand-in, with the code it sends by SMS. */
	public void createAccount(String username, String password, String mobile) {
		// Goes through the client directly rather than the screens; the server logs the code, and
		// sms() reads it back a few lines below.
		AppClient.getcode(mobile);
		RegisterItem item = new RegisterItem();
		item.setUsername(username);
		item.setPassword(password);
		item.setMobile(mobile);
		item.setRealName("王医生");
		item.setHospitalName("北京协和医院");
		item.setDeptName("肿瘤科");
		item.setTitle("主治医师");
		item.setValidationCode(sms(mobile));
		// The assertion treats a CallResult of 1 as a successful registration.
		assertEquals(1, JsonParser.getCallResult(AppClient.Register(item)).getCallResult());
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String username, String password) {
		// A new login screen is built each time, so the fields start empty.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_et, username);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_btn);
		return next(login, MainActivity.class);
	}

	/** The last code or password the stand-in sent by SMS to that number. */
	public String sms(String mobile) {
		List<String> log = server.smsLog();
		// Walks from the newest line backwards, so a later code or password wins over an earlier
		// one for the same number.
		for (int i = log.size() - 1; i >= 0; i--) {
			// The pattern finds the mobile's prefix, skips any non-digits, then captures exactly
			// six digits. For example, "SMS to 13800000001: code 123456" yields 123456.
			Matcher m = Pattern.compile("SMS to " + mobile + ": \\D*(\\d{6})").matcher(log.get(i));
			if (m.find()) {
				return m.group(1);
			}
		}
		// Reaching here means no line matched, and the whole log is put in the message.
		throw new AssertionError("no SMS to " + mobile + " in " + log);
	}
}
