/*
 * Lists tool files and lets the user download or open PDF entries. getView sets each PDF row's
 * action label from the item's FLAG and the stored file path, and attaches a tvDlListener; a tap
 * reads that label back to choose between opening the stored file and starting DownloadService
 * with the file URL, id and row position. The service's progress broadcasts reach
 * DownloadReceiver, which writes the percentage into the matching visible row and, at 100, marks
 * the item finished and redraws so the label becomes "查看". The download receiver is registered in
 * the constructor and the network receiver on the first download, so unregisterReceivers must run
 * before the activity goes away.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.DoctorToolItem;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.sydelio.crabyter.service.DownloadService;

import java.io.File;
import java.util.ArrayList;

public class DoctorToolDetailAdapter extends ArrayListAdapter<DoctorToolItem> {
	private DictionaryOpenHelper openHelper;
	private Context context;
	private NetState receiver = new NetState();
	private boolean netRegistered; // receiver is registered on context
	private IntentFilter filter = new IntentFilter();
	private DownloadReceiver receiver2; // 下载广播
	/**
	 * The list this adapter feeds; the receiver and click handlers use it to find the on-screen
	 * row for a data position.
	 */
	private ListView lv_doctor_tool;
	private int downloadindex = -1; // no progress reported yet
	private ArrayList<Integer> downloadPosition; // 下载的位置
	/**
	 * Label last looked up by a click, read to decide between opening and downloading.
	 */
	private TextView tv_download = null;
	ViewHolder holder;

	public DoctorToolDetailAdapter(Activity context, ListView lv_doctor_tool) {
		super(context);
		this.context = context;
		this.lv_doctor_tool = lv_doctor_tool;
		downloadPosition = new ArrayList<Integer>();
		// 广播下载的进度
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.receiver.download");
		receiver2 = new DownloadReceiver();
		// Registered on the activity passed in, it stays registered until unregisterReceivers is
		// called.
		context.registerReceiver(receiver2, filter);
	}

	/**
	 * Unregisters the receivers this adapter registered on the activity. The owning fragment calls
	 * it when it is destroyed.
	 */
	public void unregisterReceivers() {
		context.unregisterReceiver(receiver2);
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the network receiver is removed only after a download has registered it.
		if (netRegistered) {
			context.unregisterReceiver(receiver);
		}
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listview_item_doctortool_detail, null);
			holder = new ViewHolder();
			holder.tv_tool_title_detail = (TextView) convertView.findViewById(R.id.tv_tool_title_detail);
			holder.tv_operation_detail = (TextView) convertView.findViewById(R.id.tv_operation_detail);
			holder.tv_tool_date_detail = (TextView) convertView.findViewById(R.id.tv_tool_date_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorToolItem item = getList().get(position);
		String category = "";
		if (!StringUtils.isEmpty(item.getCategory03())) {
			category = item.getCategory03();
		} else if (!StringUtils.isEmpty(item.getCategory02())) {
			category = item.getCategory02();
		} else if (!StringUtils.isEmpty(item.getCategory01())) {
			category = item.getCategory01();
		}
		holder.tv_tool_title_detail.setText(category);
		holder.tv_tool_date_detail.setText(item.getUpdtetime());
		if (item != null) {
			if (item.getFiletype().equals("pdf")) { // 当是PDF文件的时候
				holder.tv_operation_detail.setTag(position);
				holder.tv_operation_detail.setVisibility(View.VISIBLE); // a recycled html row hid it
				openHelper = new DictionaryOpenHelper(context);
				// Path saved for this file id in the local database, empty when none was saved.
				String path = openHelper.databaseHelper.queryPathByFiled(item.getId());
				// FLAG is checked before the path: 2 shows "查看" and 1 shows "等待中", which matches
				// no click action; otherwise the label depends on whether the saved path names an
				// existing file.
				if (item.getFLAG() == 2) {  // 下载完成
					holder.tv_operation_detail.setText("查看");
				} else if (item.getFLAG() == 1) {  // 正在下载，防止用户多次点击
					holder.tv_operation_detail.setText("等待中");
				} else if (StringUtils.isEmpty(path)) { // 如果数据库path 为空
					holder.tv_operation_detail.setText("下载");
				} else { // PATH 不为空，那么在检查文件是不是存在
					// A saved path whose file no longer exists falls back to "下载", so the file can
					// be fetched again.
					File f = new File(path);
					if (f.exists()) {
						holder.tv_operation_detail.setText("查看");
					} else {
						holder.tv_operation_detail.setText("下载");
					}
				}
				final int fileId = item.getId();
				// The listener captures the position and file id, and it is replaced on every
				// bind, so a reused row never acts on another row's file.
				holder.tv_operation_detail.setOnClickListener(new tvDlListener(position, fileId, holder.tv_operation_detail)); // 下载或者打开的事件
			}
			// HTML entries have no action; hiding the label here is what the PDF branch undoes
			// when a row is reused.
			if (item.getFiletype().equals("html")) {
				holder.tv_operation_detail.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private boolean isadd(int position) {
		boolean isdownload = false;
		if (downloadPosition.size() > 0) {
			for (int downloadposi : downloadPosition) {
			}
			return false;
		}
		return isdownload;
	}

	//下载进度的广播事件
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive===" + intent.getIntExtra("size", 0) + " " + intent.getIntExtra("position", 0));
			int size = intent.getIntExtra("size", 0); // 下载的进度
			// Missing extras default to 0, so a broadcast without a position is applied to row 0.
			int position = intent.getIntExtra("position", 0); // 当前广播的位置
			if (intent.getAction().equals("android.receiver.download")) {
				
				 // Remembered so that a later tap on this row does not set its FLAG back to
				 // waiting.
				 downloadindex = position; 
				int mFirstPosition = lv_doctor_tool.getFirstVisiblePosition(); // 获得当前可见项的第一项在全部数据集的下标
				// The child index is the data position minus the first visible position; position
				// 7 with first visible 5 gives child 2, and rows scrolled off screen give null and
				// are not updated.
				View view = lv_doctor_tool.getChildAt(position - mFirstPosition); // 获得当前位置子控件
				TextView textView = null;
				if (view != null) {
					textView = (TextView) view.findViewById(R.id.tv_operation_detail);
				}
				if (textView != null) {
					textView.setText(size + "%");
					// At 100 percent the item's FLAG becomes 2 and the list redraws, so getView
					// replaces the percentage with "查看".
					if (size == 100 && position >= 0 && position < getList().size()) {
						getList().get(position).setFLAG(2);
						notifyDataSetChanged();
					}
				}

			}
		}

	}

	/**
	 * Checks connectivity when the connectivity broadcast arrives; it is also called directly with
	 * a null intent after registering, which works because it never reads the intent.
	 */
	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// The device counts as offline only when both mobile and Wi-Fi are absent or
			// disconnected; the shared netstate then becomes -1 and an alert is shown, otherwise
			// netstate becomes 1.
			if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				CommAppContext.netstate = -1;
				ab.setMessage("网络连接断开，请检查网络");
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				CommAppContext.netstate = 1;
			}
		}

	}

	static class ViewHolder {
		TextView tv_tool_title_detail;
		TextView tv_operation_detail;
		TextView tv_tool_date_detail;
	}

	class tvDlListener implements View.OnClickListener {
		private int position;
		private int fileId;
		float max = 0;

		tvDlListener(int position, int fileId, TextView tvView) {
			this.position = position;
			this.fileId = fileId;
		}

		@Override
		public void onClick(View v) {

			// The label is read from the row now on screen at this position, not from the view
			// captured at bind time, since that view may have been reused for another item.
			int mFirstPosition = lv_doctor_tool.getFirstVisiblePosition(); // 获得当前可见项的第一项在全部数据集的下标
			View view = lv_doctor_tool.getChildAt(position - mFirstPosition); // 获得当前位置子控件
			if (view != null) {
				tv_download = (TextView) view.findViewById(R.id.tv_operation_detail);
			}
			String text = "";
			if (tv_download != null) {
				text = tv_download.getText().toString();
			}
			// The label set by getView is the state here: "查看" opens the file, "下载" starts a
			// download, and any other text, such as "等待中" or a percentage, does nothing.
			if (text.equals("查看")) {
				openHelper = new DictionaryOpenHelper(context);
				String path = openHelper.databaseHelper.queryPathByFiled(fileId);
				// Opens the file at the saved path through the intent that CommAppContext.openFile
				// builds.
				context.startActivity(CommAppContext.openFile(path));
			} else if (text.equals("下载")) {
				DoctorToolItem doctorToolItem = (DoctorToolItem) getItem(position);
				if (isNetworkAvailable()) {
					// SD卡挂载则进行下载
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 添加网络监听
						filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						// Registered once at a time, so a network change reaches it only once.
						if (netRegistered) {
							context.unregisterReceiver(receiver);
						}
						context.registerReceiver(receiver, filter);
						netRegistered = true;
						// Runs the check at once, so netstate is current and the alert appears
						// even before any connectivity change.
						receiver.onReceive(context, null);
						Intent intent = new Intent(mContext, DownloadService.class);
						intent.putExtra("downloadurl", doctorToolItem.getFileurl());
						intent.putExtra("id", doctorToolItem.getId());
						// The service sends this position back in its progress broadcasts, which
						// is how DownloadReceiver finds the row.
						intent.putExtra("position", position);
						if (!isadd(position)) {
							downloadPosition.add(position);
							// A row that has already reported progress keeps its FLAG instead of
							// going back to 1.
							if (position != downloadindex) {
								getList().get(position).setFLAG(1);
							}
						}

						System.out.println("download 服务启动");

						mContext.startService(intent);
						// Redraws so a row whose FLAG was just set to 1 shows "等待中".
						notifyDataSetChanged();

					} else {
						Toast.makeText(context, "SDCard不存在或者写保护", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
				}
			}

		}

		// 判断网络连接情况
		public boolean isNetworkAvailable() {
			// Returns true at the first network in the CONNECTED state, and false when the manager
			// is unavailable or no network is connected.
			boolean backvalue = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
				if (networks != null && networks.length > 0) {
					for (int i = 0; i < networks.length; i++) {
						System.out.println(i + "===状态===" + networks[i].getState());
						System.out.println(i + "===类型===" + networks[i].getTypeName());

						if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			return backvalue;
		}

	}

}
