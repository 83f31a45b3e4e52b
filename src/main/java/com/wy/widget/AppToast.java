/*
 * Toast whose view comes from the app_toast layout. The message TextView is looked up once and
 * kept, so setMessage only changes its text.
 */
package com.wy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.crabyter.R;

/**
 * A toast drawn from the app_toast layout.
 */
public class AppToast extends Toast {

	private final TextView message;

	public AppToast(Context context) {
		super(context);
		// Inflated with no parent, as a toast view has none.
		View view = LayoutInflater.from(context).inflate(R.layout.app_toast, null);
		message = (TextView) view.findViewById(R.id.app_toast_message);
		setView(view);
	}

	public void setMessage(CharSequence text) {
		message.setText(text);
	}
}
