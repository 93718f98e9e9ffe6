package com.galratra.spreadbeauty.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象缓存: Serializable objects kept as private files (Context.openFileOutput). A cache read
 * gives null when the file is missing, unreadable or older than its model's span.
 */
public class CacheUtil {

	private static final long HOUR = 60L * 60 * 1000;

	/** How long a cached file stays valid. */
	public enum CacheModel {
		/** 1 hour, e.g. one hospital's items */
		CACHE_MODEL_SHORT(HOUR),
		/** 1 day, e.g. the item catalogue and the regions */
		CACHE_MODEL_ML(24 * HOUR),
		/** 7 days, e.g. the last sale list shown before it is reloaded */
		CACHE_MODEL_MAX(7 * 24 * HOUR);

		private final long span;

		CacheModel(long span) {
			this.span = span;
		}
	}

	private CacheUtil() {
	}

	public static void serializable(String fileName, Context context, Object obj) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			FileUtil.saveLog("cache write " + fileName + ": " + e);
			// 写了一半的文件不能留下
			context.deleteFile(fileName);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public static Object unSerializable(String fileName, Context context, CacheModel model) {
		File file = context.getFileStreamPath(fileName);
		if (!file.isFile()) {
			return null;
		}
		if (System.currentTimeMillis() - file.lastModified() > model.span) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (Exception e) {
			FileUtil.saveLog("cache read " + fileName + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public static void removeCache(String fileName, Context context) {
		context.deleteFile(fileName);
	}
}
