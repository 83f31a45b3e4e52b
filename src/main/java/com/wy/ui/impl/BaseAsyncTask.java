/*
 * Subclasses put their request in networkRequests, which must also store its answer in results.
 * onPostExecute ignores its argument, and handleResponse reads only that field. setDialogCancel
 * supplies the context, the cancel rule, the message and the task to cancel, and it must come
 * before execute for a dialog to show.
 */
package com.wy.ui.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.sydelio.crabyter.R;
import com.wy.utils.StringUtils;

/**
 * Runs networkRequests off the main thread and handleResponse on it, with a loading dialog
 * shown meanwhile unless setShowDialog(false).
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Integer, String> {

	protected String results;
	protected Context context;
	private boolean cancelable;
	private String message;
	/**
	 * This is the task cancelled when the dialog is cancelled; the callers in this code pass the
	 * task itself.
	 */
	private BaseAsyncTask task;
	private boolean showDialog = true;
	private Dialog dialog;

	public abstract String networkRequests();

	public abstract void handleResponse();

	public void setDialogCancel(Context context, boolean cancelable, String message, BaseAsyncTask task) {
		this.context = context;
		this.cancelable = cancelable;
		this.message = message;
		this.task = task;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		// Without a context, no dialog is built even when showDialog is true.
		if (showDialog && context != null) {
			dialog = new Dialog(context, R.style.FullScreenDialog);
			dialog.setContentView(R.layout.layout_loading_dialog);
			// A null or blank message leaves the layout's own text.
			if (!StringUtils.isEmpty(message)) {
				((TextView) dialog.findViewById(R.id.loadingTextView)).setText(message);
			}
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					if (task != null) {
						task.cancel(true);
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		return networkRequests();
	}

	@Override
	protected void onPostExecute(String result) {
		dismissDialog();
		handleResponse();
	}

	/**
	 * A cancelled task only closes its dialog; handleResponse is not run.
	 */
	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
