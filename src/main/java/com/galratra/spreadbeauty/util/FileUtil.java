package com.galratra.spreadbeauty.util;

import android.util.Log;

import com.galratra.spreadbeauty.BuildConfig;

/**
 * 调试日志: written to the Android log in debug builds only; release builds log nothing.
 */
public class FileUtil {

	private static final String TAG = "spreadbeauty";

	private FileUtil() {
	}

	public static void saveLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
