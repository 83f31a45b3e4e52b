/*
 * Downloads one file on its own thread per start request and saves it under the URL's last path
 * segment. Progress goes out as broadcasts. After the copy, the saved path is recorded against the
 * tool id and then 100 is sent. A failed read or write deletes the partial file and sends no 100.
 */
package com.sydelio.crabyter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sydelio.crabyter.common.util.FileUtil;
import com.sydelio.crabyter.db.DictionaryOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a tool's file ("downloadurl", "id") into the crabyter/download folder, broadcasting
 * "android.receiver.download" with the percent done ("size") and the list row ("position"), and
 * records where the file was saved.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				download(intent.getStringExtra("downloadurl"), intent.getIntExtra("id", 0), intent.getIntExtra("position", 0));
				// stopSelf(startId) stops the service only when this is the latest start, so
				// downloads from later starts keep it alive.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url, int id, int position) {
		File file = FileUtil.generateFile("download", url.substring(url.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// done is a long so that done * 100 cannot overflow an int on large files.
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					int now = length > 0 ? (int) (done * 100 / length) : 0;
					// Only rising values below 100 are sent; with length 1000 and done 250 the row
					// gets 25. An unknown length (not above 0) sends nothing until the final 100.
					if (now > percent && now < 100) {
						percent = now;
						progress(percent, position);
					}
				}
			} finally {
				in.close();
				out.close();
				conn.disconnect();
			}
			new DictionaryOpenHelper(this).databaseHelper.insertDownload(id, file.getPath());
			progress(100, position);
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	private void progress(int size, int position) {
		sendBroadcast(new Intent("android.receiver.download").putExtra("size", size).putExtra("position", position));
	}
}
