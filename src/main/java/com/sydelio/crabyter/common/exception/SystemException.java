/*
 * Wraps failures in one exception type carrying a type byte, created only through the static
 * factories, which pick the type and call a private constructor. For the factories that take an
 * exception, the constructor prints its stack trace and passes it to saveErrorLog when it is not
 * null. saveErrorLog hands a log directory on external storage to the parent's two-argument
 * saveErrorLog, but only when that storage is mounted. The return-code factory stores a JSON
 * string instead, read back through getJsonCode. makeToast maps the type to a string resource and
 * shows it on the given activity.
 */
package com.sydelio.crabyter.common.exception;

import android.app.Activity;
import android.os.Environment;

import com.sydelio.crabyter.CommAppConstants;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.common.UIHelper;
import com.wy.exception.AppException;

import java.io.File;

public class SystemException extends AppException {

	private static final long serialVersionUID = 6806300854081234369L;
	/**
	 * Type codes kept in type and returned by getType; each factory uses exactly one.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_DATA = 0x02;
	public final static byte TYPE_EXCEPTION = 0x03;
	public final static byte TYPE_RETURNCODE = 0x04;
	public final static byte TYPE_SDCARD_NOTFOUND = 0x05;
	
	private byte type;
	private Exception excp;
	private String jsonCode;
	/**
	 * Both flags get their values from these initializers before any constructor body runs, so
	 * they are true when the constructors test them.
	 */
	protected boolean isDebugInFile = true;
	protected boolean isDebugInConsole = true;
	private SystemException(){		
	}
	
	/**
	 * Console and file logging happen here, when the exception is created rather than when it is
	 * thrown, and a null exception skips both.
	 */
	private SystemException(byte type, Exception excp){
		this.type = type;
		this.excp = excp;
		if (isDebugInConsole && this.excp != null) {
			this.excp.printStackTrace();
		}
		if (isDebugInFile && this.excp != null) {
			saveErrorLog(this.excp);
		}
	}
	
	private SystemException(byte type, String json){
		this.type = type;
		this.jsonCode = json;
		if (isDebugInConsole && this.excp!= null) {
			this.excp.printStackTrace();
		}
		if (isDebugInFile && this.excp != null) {
			saveErrorLog(this.excp);
		}
	}	
	
	public int getType(){
		return type;
	}	
	
	public static SystemException data(Exception e){
		return new SystemException(TYPE_DATA, e);
	}
	public static SystemException network(Exception e) {
		return new SystemException(TYPE_NETWORK, e);
	}
	
	public static SystemException exc(Exception e){
		return new SystemException(TYPE_EXCEPTION, e);
	}
	
	public static SystemException returnCode(String returnCodeJson){
		return new SystemException(TYPE_RETURNCODE, returnCodeJson);
	}
	
	public static SystemException sdCardNotFound(Exception e){
		return new SystemException(TYPE_SDCARD_NOTFOUND, e);
	}
	
	public void makeToast(Activity ctx) {
		// TYPE_RETURNCODE has no case, so return-code exceptions show no toast here.
		switch(getType()) {
		case TYPE_NETWORK:
			UIHelper.ToastMessage(ctx, R.string.app_network_not_connected);
			break;
		case TYPE_DATA:
			UIHelper.ToastMessage(ctx, R.string.app_data_error);
			break;
		case TYPE_EXCEPTION:
			UIHelper.ToastMessage(ctx, R.string.app_exception);
			break;
		case TYPE_SDCARD_NOTFOUND:
			UIHelper.ToastMessage(ctx, R.string.app_sdcard_notfound);
			break;
		}
	}

	public String getJsonCode() {
		return jsonCode;
	}
	
	@Override
	public void saveErrorLog(Exception excp) {
		// Nothing is written when external storage is not mounted; otherwise the log directory is
		// created before its path is handed to the parent's saveErrorLog.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + CommAppConstants.WY_LOG_PATH;
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			super.saveErrorLog(excp, savePath);
		}
	}

}
