/*
 * Builds File objects under a crabyter directory at the root of external storage, creating the
 * directory but not the file. One overload names the file after the current time, with an
 * extension chosen by type; the other takes a subdirectory and a name from the caller. Both are
 * synchronized on the class, which also serializes use of the shared SimpleDateFormat.
 */
package com.sydelio.crabyter.common.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	public static final int FILE_TYPE_IMAGE = 0;
	public static final int FILE_TYPE_SOUND = 1;
	public static Object syncObject = "";

	/**
	 * The name is the current time as MMddHHmmssSSS; 2:30:45.123 on March 15 gives
	 * 0315023045123.jpg. Two calls in the same millisecond produce the same name.
	 */
	public static synchronized File generateFile(int fileType) {
		String prefixDate = sdf.format(new Date());

		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ "crabyter"
				+ "/"
				);

		if (!parentPath.exists()) {
			// mkdir creates only the crabyter level itself.
			parentPath.mkdir();
		}

		File file = null;
		
		if (fileType == FILE_TYPE_IMAGE) {
			file = new File(parentPath, prefixDate + ".jpg");
		} else {
			file = new File(parentPath,prefixDate + ".caf");
		}
		return file;
	}
	/**
	 * destPath is appended after crabyter/ and may hold several levels, which mkdirs creates in
	 * full; for example, "img/thumb" gives .../crabyter/img/thumb. destName is used as given.
	 */
	public static synchronized File generateFile(String destPath, String destName) {
		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ "crabyter"
				+ "/" + destPath
				);

		if (!parentPath.exists()) {
			parentPath.mkdirs();
		}

		File file = new File(parentPath, destName);
		return file;
	}
	/**
	 * Not thread-safe itself, but only used inside the synchronized generateFile.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSSS",
			Locale.SIMPLIFIED_CHINESE);

	
}
