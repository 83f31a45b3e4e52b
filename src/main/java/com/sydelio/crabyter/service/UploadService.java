/*
 * Uploads a study's pending pictures one after another in the background. onStart loads the
 * pending list for the studyid extra and starts a three-step chain on the item at uploadcount: a
 * presigned-URI request, the file upload to that URI, then registration of the image record. Each
 * step is an UploadAsyncTask whose handleResponse starts the next one, so only one request runs at
 * a time and the shared uploadcount, infolist and openHelper are touched one step at a time. After
 * a registration succeeds the chain moves to the next item; any failed step stops the service and
 * leaves the remaining items pending.
 */
package com.sydelio.crabyter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.ImageToUploadInfo;
import com.sydelio.crabyter.bean.ImageUploadInfo;
import com.sydelio.crabyter.bean.UploadedInfo;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class UploadService extends Service {
	private Timer timer;
	private ArrayList<String> list;
	private Intent startIntent = null;
	/**
	 * Index into infolist of the item being processed; it advances only after that item's
	 * registration succeeds.
	 */
	private int uploadcount = 0;
	private DictionaryOpenHelper openHelper;
	private ArrayList<ImageToUploadInfo> infolist;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {

		super.onCreate();
	}

	/**
	 * A null intent carries no studyid, so the service stops instead of querying. An empty pending
	 * list also stops it at once; otherwise the chain starts with the item at uploadcount.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			stopSelf();
			return;
		}
		this.startIntent = intent;
		list = intent.getStringArrayListExtra("code");
		String studyid = intent.getStringExtra("studyid");

		openHelper = new DictionaryOpenHelper(this);
		infolist = new ArrayList<ImageToUploadInfo>();
		infolist = openHelper.databaseHelper.QueryAllUploadInfo(studyid);
		System.out.println("uploadlist=====" + infolist.size());
		if (infolist.size() > 0) {
			GetPresignedUri(infolist.get(uploadcount));

		} else {
			stopSelf();
		}

	}

	public void onDestroy() {

		/* 当一个Service 已经调用了onCreate()方法后，如果再次调用startService()方法来启动该Service，该Service不会再次调用onCreate()方法，而是再次调用onStart()方法。 */
		/*
		 * 当停止service时，调用 stopService()方法； 或者让该service自己停下来，
		 * 即该service所在的程序调用了 stopSelf()方法，当该service被停止时，该service的onDestroy()方
		 * 法被调用。
		 */

		System.out.println("servicetest  unregisterReceiver");
		super.onDestroy();
	}

	/**
	 * One request per instance: the constructor used sets type, and type picks both the network
	 * call and how handleResponse continues the chain.
	 */
	private class UploadAsyncTask extends BaseAsyncTask {

		private int type;
		private String studyid;
		private String code;
		private ArrayList<String> codelist;
		private String path;
		private String url;
		private ImageUploadInfo info;
		private String patientCode;
		private ImageToUploadInfo imageToUploadInfo;
		private String filename;

		public UploadAsyncTask(int type,
				ImageToUploadInfo imageToUploadInfo, String filename) {
			this.imageToUploadInfo = imageToUploadInfo;
			this.type = type;
			this.filename = filename;
		}

		public UploadAsyncTask(int type, ImageUploadInfo info) {
			this.type = type;
			this.info = info;
		}

		public UploadAsyncTask(int type, String studyid, String patientCode) {

			this.type = type;
			this.studyid = studyid;
			this.patientCode = patientCode;
		}

		public UploadAsyncTask(int type, String url, ImageToUploadInfo item) {
			this.type = type;
			this.url = url;
			this.imageToUploadInfo = item;
		}

		@Override
		public String networkRequests() {
			// Any type other than the three handled ones falls through to AppClient.getstudy.
			if (type == 1016) {
				results = AppClient.GetPresignedUri(
						imageToUploadInfo.getStudyid(),
						imageToUploadInfo.getCode(), filename);
			} else if (type == 1020) {
				// null when the file could not be sent
				results = AppClient.uploadFile(url, imageToUploadInfo.getPath()) == null ? null : "1111";

			} else if (type == 1022) {
				results = AppClient.RegisterImageInfo(info);
			} else {
				results = AppClient.getstudy();
			}
			return results;
		}

		@Override
		public void handleResponse() {
			if (type == 1016) {
				if (results != null && !results.equals("")) {
					// Drops the first and last character of the reply, so a quoted reply such as
					// "abc" yields abc as the upload URL.
					String url = results.substring(1, results.length() - 1);
					UPloadImage(url, imageToUploadInfo);
				} else {
					stopSelf();
				}

			} else if (type == 1020) {
				if (results == null) {
					// The picture stays in the to-upload list.
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
					stopSelf();
					return;
				}
				if (imageToUploadInfo != null) {
					ImageUploadInfo item = new ImageUploadInfo();
					item.setCategory(imageToUploadInfo.getCategory() + "");
					// Builds the server-side name AppUpload/customer/study/code/file; for example,
					// customer C1, study 7, code P2 and file a.jpg give AppUpload/C1/7/P2/a.jpg.
					item.setUploadedFileName("AppUpload"
							+ "/"
							+ CommAppContext.getLoginItem().getCustomerCode()
							+ "/" + imageToUploadInfo.getStudyid() + "/"
							+ imageToUploadInfo.getCode() + "/"
							+ imageToUploadInfo.getFilename());
					item.setPatientCode(imageToUploadInfo.getCode());
					item.setOriginalFileName(imageToUploadInfo.getFilename());
					item.setStatus(0);
					item.setSubCategory(imageToUploadInfo.getSubCategory());
					item.setStudyId(imageToUploadInfo.getStudyid());
					// The local record for this path is updated once the file is sent, before the
					// registration request goes out.
					openHelper.databaseHelper
							.UpdateUploadPicture(imageToUploadInfo.getPath());
					RegisterImage(item);
				}
			} else if (type == 1022) {

				CallResult c = null;
				// A reply that cannot be parsed stops the service with this item and the rest left
				// unregistered.
				c = JsonParser.getCallResult(this.results);
				if (c == null) {
					stopSelf();
					return;
				}
				if (c.getCallResult() == 1) {

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					UploadedInfo uploadinfo = new UploadedInfo();
					if (info != null) {
						uploadinfo.setName(info.getPatientCode());
						uploadinfo.setState(1);
						uploadinfo.setStudyid(info.getStudyId());
						uploadinfo.setDate(dateFormat.format(new Date()));
						int count = openHelper.databaseHelper
								.QueryAllUpload(info.getStudyId(), info.getPatientCode());
						// The patient is updated and an uploaded record inserted only when none
						// exists yet for this study and patient, so several pictures of one
						// patient add a single record.
						if (count == 0) {
							openHelper.databaseHelper.updatePatient(
									info.getPatientCode(), 1, 1, info.getStudyId());
							openHelper.databaseHelper.insertUploadEd(uploadinfo);
						} 
						
						// Continues with the next item while one remains. For example, with three
						// items the last index is 2, so after index 2 registers, the else branch
						// clears the study's pending rows, broadcasts android.basic.Update and
						// stops the service.
						if (uploadcount < infolist.size() - 1) {
							uploadcount = uploadcount + 1;
							GetPresignedUri(infolist.get(uploadcount));
						} else {
							openHelper.databaseHelper.DeleteToupload(info
									.getStudyId());
							Intent i = new Intent()
									.setAction("android.basic.Update");
							sendBroadcast(i);
							Intent servicestart = new Intent(context,
									UploadService.class);
							Toast.makeText(getApplicationContext(), "上传成功",
									Toast.LENGTH_SHORT).show();
							context.stopService(servicestart);
						}
					}
				} else {
					// A call result other than 1 shows the server's error message and ends the
					// chain at this item.
					Toast.makeText(getApplicationContext(),
							c.getErrorMessage(), Toast.LENGTH_SHORT).show();
					stopSelf();
				}

			}

		}
	}

	/**
	 * Each of the three helpers runs its task with the progress dialog turned off; they are
	 * reached in the order GetPresignedUri, UPloadImage, RegisterImage through handleResponse.
	 */
	private void GetPresignedUri(ImageToUploadInfo item) {
		UploadAsyncTask task = new UploadAsyncTask(
				1016, item, item.getFilename());
		task.setDialogCancel(getApplicationContext(), false, "", task);
		task.setShowDialog(false);
		task.execute();

	}

	private void UPloadImage(String url, ImageToUploadInfo item1) {
		UploadAsyncTask task = new UploadAsyncTask(
				1020, url, item1);
		task.setDialogCancel(getApplicationContext(), false, "", task);
		task.setShowDialog(false);
		task.execute();

	}

	private void RegisterImage(ImageUploadInfo item1) {
		UploadAsyncTask task = new UploadAsyncTask(
				1022, item1);
		task.setDialogCancel(getApplicationContext(), false, "", task);
		task.setShowDialog(false);
		task.execute();

	}
}
