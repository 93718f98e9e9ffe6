package com.galratra.spreadbeauty.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具: times (server times are unix seconds), text formats, URLs, files and network.
 */
public class Util {

	private Util() {
	}

	// ---- 时间 ----

	/** 当前unix时间, in seconds. */
	public static long getCurUnixTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** A unix time (seconds) as "yyyy-MM-dd HH:mm". */
	public static String getCreateTime(long time) {
		return changeDate(time, "yyyy-MM-dd HH:mm");
	}

	/** A unix time (seconds) in the given SimpleDateFormat pattern. */
	public static String changeDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
	}

	/**
	 * 友好时间: 刚刚, N分钟前, N小时前, 昨天, 前天, N天前 (up to 10 days), otherwise the date.
	 * The time is a unix time in seconds.
	 */
	public static String friendly_time(Long time) {
		if (time == null) {
			return "";
		}
		long now = getCurUnixTime();
		long diff = now - time;
		if (diff < 0) {
			return changeDate(time, "yyyy-MM-dd");
		}
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		}
		long days = diff / (24 * 3600);
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return changeDate(time, "yyyy-MM-dd");
	}

	// ---- 文字 ----

	/**
	 * 项目名称: the names arrive joined by "、" or commas; they are shown trimmed and joined by "、",
	 * with empty entries dropped.
	 */
	public static String ShowNameStyle(String names) {
		if (TextUtils.isEmpty(names)) {
			return "";
		}
		List<String> parts = new ArrayList<String>();
		for (String part : names.split("[、,，;；|]")) {
			String name = part.trim();
			if (name.length() > 0) {
				parts.add(name);
			}
		}
		return TextUtils.join("、", parts);
	}

	/** 用户认证标识: is_verify 1 shows the "播美达人" badge, anything else hides it. */
	public static void showUserType(TextView view, int isVerify, Context context) {
		if (view == null) {
			return;
		}
		if (isVerify == 1) {
			view.setText("播美达人");
			view.setVisibility(View.VISIBLE);
		} else {
			view.setText("");
			view.setVisibility(View.GONE);
		}
	}

	/** A number with minFrac to maxFrac decimals (half up), no grouping: formatNumber(12.5,2,2) is "12.50". */
	public static String formatNumber(double number, int minFrac, int maxFrac) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(minFrac);
		nf.setMaximumFractionDigits(maxFrac);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		return nf.format(number);
	}

	public static int dipTopx(int dp, float density) {
		return (int) (dp * density + 0.5f);
	}

	// ---- URL ----

	/** 分享链接加上分享渠道: 1 微信, 2 朋友圈, 3 新浪微博, 4 QQ. */
	public static String addShareTypeParams(String url, int type) {
		return addParam(url, "sharetype", String.valueOf(type));
	}

	/** 页面链接加上客户端版本号. */
	public static String addUrlVersionParams(String url, int versionCode) {
		return addParam(url, "version", String.valueOf(versionCode));
	}

	private static String addParam(String url, String name, String value) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String fragment = "";
		int hash = url.indexOf('#');
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return url + sep + name + "=" + value + fragment;
	}

	/** The cache file name of an image url: the url without its scheme, with every character a file name cannot hold replaced by "_". */
	public static String convertUrlToFileName(String url) {
		if (url == null) {
			return "";
		}
		String name = url.replaceFirst("^[a-zA-Z]+://", "");
		return name.replaceAll("[^a-zA-Z0-9._-]", "_");
	}

	// ---- 文件 ----

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** 序列化缓存目录, the folder of Context.openFileOutput. */
	public static File getSerFileDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * The file path of a picked picture: the path of a file: Uri, the media DATA column of a
	 * content: Uri, or, when the provider has no such column, a copy in the cache folder.
	 */
	public static String getPhotoPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// 没有DATA列, copy the stream below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File copy = new File(context.getCacheDir(), "picked_" + MD5(uri.toString()) + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (IOException e) {
			FileUtil.saveLog("getPhotoPath: " + e);
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/** 系统裁剪: crops the picture at in to outX x outY (aspect 1:1) and writes a JPEG to out. */
	public static Intent getCropImageIntent(Uri in, int outX, int outY, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	// ---- 网络 ----

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络错误是否提示: not for a screen that is already closing. */
	public static boolean isShowVollyErrorToast(Context context) {
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing();
		}
		return true;
	}

	// ---- MD5 ----

	/** The MD5 of the UTF-8 bytes of s, as lower-case hex. */
	public static String MD5(String s) {
		try {
			return com.galratra.spreadbeauty.util.MD5.getMessageDigest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
