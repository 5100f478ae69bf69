/*
 * Wraps android.util.Log and a log-file appender behind the isDebug switch.
 */
package com.alderia.kdyg.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志，isDebug 为 false 时不输出
 */
public class L {

	/**
	 * Public and mutable; while it is false, every method here returns without any output.
	 */
	public static boolean isDebug = false;
	private static final String TAG = "kdyg";

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	/**
	 * 追加到 sdcard/dcg/log.txt
	 */
	public static void writeLog(String msg) {
		if (!isDebug)
			return;
		File dir = new File(Environment.getExternalStorageDirectory(), Contants.CACHE_DIR);
		dir.mkdirs();
		try {
			// true opens the file in append mode, so each call adds one line.
			FileWriter w = new FileWriter(new File(dir, "log.txt"), true);
			w.write(msg + "\n");
			w.close();
		} catch (IOException e) {
			Log.e(TAG, "writeLog", e);
		}
	}
}
