/*
 * The Application subclass, which keeps the signed-in session in static fields that every screen
 * reads and writes, and offers static helpers for navigation, service checks, opening files and
 * sizing lists. Screens call the setters after login or when they choose a study, and the getters
 * later, so a value is only as current as the last setter call. The static fields live as long as
 * the process, so a restarted process starts with them null, zero or false. The Back-key helpers
 * and moveToNextPage pair up so that forward and backward screen changes slide in opposite
 * directions.
 */
package com.sydelio.crabyter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydelio.crabyter.bean.LoginItem;
import com.sydelio.crabyter.bean.RegisterItem;
import com.sydelio.crabyter.common.UserAppContext;
import com.wy.AppManager;

import java.io.File;

/**
 * The application: the session the screens share, and helpers for their navigation.
 */
public class CommAppContext extends UserAppContext {

	/**
	 * Set in onCreate, so getCommInstance returns null until the system has created the
	 * application.
	 */
	private static CommAppContext instance;
	private static LoginItem loginItem;
	private static String password;
	/** "username:token", sent with each server call. */
	private static String username;
	private static long logintime;
	private static RegisterItem registerItem;
	private static String studyid;
	private static String title;
	private static boolean cancelDialog;
	public static boolean isRefresh;
	public static boolean PictureRefresh;
	/** 1 when a network is connected, -1 when none. */
	public static int netstate;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CommAppContext getCommInstance() {
		return instance;
	}

	public static LoginItem getLoginItem() {
		return loginItem;
	}

	public static void setLoginItem(LoginItem item) {
		loginItem = item;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String pd) {
		password = pd;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String name) {
		username = name;
	}

	public static void setLogintime(long time) {
		logintime = time;
	}

	public static RegisterItem getRegisterItem() {
		return registerItem;
	}

	public static void setRegisterItem(RegisterItem item) {
		registerItem = item;
	}

	public static String getStudyid() {
		return studyid;
	}

	public static void setStudyid(String id) {
		studyid = id;
	}

	public static void setTitle(String t) {
		title = t;
	}

	public static boolean isCancelDialog() {
		return cancelDialog;
	}

	public static void setCancelDialog(boolean cancel) {
		cancelDialog = cancel;
	}

	public static void setRefresh(boolean refresh) {
		isRefresh = refresh;
	}

	public static void setPictureRefresh(boolean refresh) {
		PictureRefresh = refresh;
	}

	/**
	 * Whether the service of that class name is running.
	 */
	public static boolean isServiceWork(Context context, String className) {
		// Asks the system for at most 100 running services and compares each full class name
		// exactly; a service beyond that list, or one not running, gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Back on a top screen leaves the app.
	 */
	public static boolean onKeyBackMain(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes every activity AppManager tracks before this one, so no screen is left
			// behind; returning true consumes the key, while other keys return false so the
			// caller's default handling runs.
			AppManager.getAppManager().finishAllActivity();
			activity.finish();
			return true;
		}
		return false;
	}

	/**
	 * Back on a sub screen closes it, sliding back to the one below.
	 */
	public static boolean onKeyBackSub(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			// overridePendingTransition takes effect only when called right after finish, which is
			// why it follows it here.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

	/**
	 * The transition to the next screen.
	 */
	public static void moveToNextPage(Activity activity) {
		// Must be called right after startActivity or finish to apply; the left-sliding pair
		// mirrors the right-sliding pair in onKeyBackSub.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * An Intent that opens the file in an app for its type.
	 */
	public static Intent openFile(String path) {
		// Takes the text after the last dot, lowercased; for "/a/Report.PDF" the extension is
		// "pdf", and a path with no dot gives the whole path, because lastIndexOf returns -1 and
		// substring(0) keeps everything.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = "pdf".equals(ext) ? "application/pdf" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}

	/**
	 * Makes the list as tall as all its rows, so that it shows them inside a scrolling screen.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row takes its natural
			// height; getView gets no recycled view here, so every row is inflated afresh.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 40 px with a 2 px divider give
		// 120 + 2 * 2 = 124 px, and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
