/*
 * Builds a fresh AppToast for each message, centres it with no offset and shows it for the short
 * duration.
 */
package com.wy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.wy.widget.AppToast;

public class AppUIHelper {

	/**
	 * Shows the message in the middle of the screen.
	 */
	public static void ToastMessageMiddle(Context context, String msg) {
		AppToast toast = new AppToast(context);
		toast.setMessage(msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
