/*
 * Exception whose stack trace can be appended, with a time stamp, to errorlog.txt in a given
 * folder. The one-argument saveErrorLog does nothing in this class.
 */
package com.wy.exception;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application's exception; subclasses decide where its stack trace is logged.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public void saveErrorLog(Exception excp) {
	}

	/**
	 * Appends the time and the stack trace to errorlog.txt in the given folder.
	 */
	public void saveErrorLog(Exception excp, String dir) {
		PrintWriter pw = null;
		try {
			// The true flag appends, so earlier entries stay; a failure to write is only printed.
			pw = new PrintWriter(new FileWriter(new File(dir, "errorlog.txt"), true));
			pw.println("--------------------" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			excp.printStackTrace(pw);
			pw.println();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
