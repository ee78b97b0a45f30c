/*
 * Appends timestamped lines to named files in a directory under external storage, creating the
 * directory when it is absent.
 */
package com.pelrerex.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Logger {
	private static final String TAG = "PelrerexSdk";
	
	/**
	 * The path is fixed once, when the class is loaded, from the external storage root.
	 */
	public static final String LOG_DIR =	 Environment.getExternalStorageDirectory()+"/medica/PelrerexSDKLog";

	private static boolean writeLog(String logName,String content) {
		try {
			File log = new File(LOG_DIR);
			if(!log.exists()){
				// Returns false without writing if the directory cannot be created.
				if(!log.mkdirs()){
					return false;
				}
			}
			log = new File(log, logName);
			// Opened in append mode, so each call adds a line to any existing content.
			FileOutputStream fos = new FileOutputStream(log,true);
			try {
			String time = DeviceCodeUtil.DATE_FORMAT.format(new Date());
			String s=new StringBuilder(String.valueOf(time)).append(" | ").append(content).toString();
	        fos.write(s.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
			} finally {
				// Closed in finally so a failed write still releases the file; I/O errors end in a
				// false return.
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
    public static void log(Object paramObject) {
    }

}
