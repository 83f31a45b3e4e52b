/*
 * Shows a short toast of a string resource on the given context.
 */
package com.sydelio.crabyter.common;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
