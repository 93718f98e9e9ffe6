/*
 * Shows one image full screen, taken from the intent's "img_url" extra. A background thread
 * started by init first tries the on-disk cache and then downloads over HTTP, posting to mHandler:
 * what 0 carries a percent in arg1, 1 means the bitmap is ready to show, and 2 means the load
 * failed and the screen closes. A downloaded image is written back to the cache directory, after
 * old cache files are trimmed. finish and onDestroy recycle the bitmap and set isFinish, which the
 * loader checks so it can drop its work.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class PicBrowerActivity extends SubPageFragmentActivity {

	ScaleImageView img;

	/**
	 * Set on each "show" message from the current display, so after a rotation they hold the new
	 * size; height is reduced by 38.
	 */
	public static int screenWidth;
	public static int screenHeight;
	// Read by the loading thread, so a finish stops it at once.
	private volatile boolean isFinish = false;
	/**
	 * Written by the loader thread and read on the UI thread when message 1 arrives; finish and
	 * onDestroy recycle it and set it to null.
	 */
	private Bitmap bitmap;
	// 保存图片到SD的路径
	private String fileNamePic;
	private String realUrl;
	private FrameLayout picLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_brower);

		getActionBar().hide();
		// Read before init because the thread that init starts uses realUrl at once.
		realUrl = getIntent().getStringExtra("img_url");
		init();

		picLayout = (FrameLayout) findViewById(R.id.pic_layout);
		picLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Message codes come from the loader thread in init and from onConfigurationChanged: 0 is
		// progress, 1 is show, 2 is failure.
		switch (msg.what) {

		// 设置进度的handler
		case 0:
			progressBarLoad.setProgress(msg.arg1);
			break;

		case 1:
			try {
				// 隐藏progressBar
				if (PicBrowerActivity.this.progressBarLoad.getVisibility() == View.VISIBLE) {

					PicBrowerActivity.this.progressBarLoad.setVisibility(View.GONE);

					PicBrowerActivity.this.progressBarLoad.setProgress(0);

				}
				// If finish already set bitmap to null before a queued "show" message is handled,
				// the dereferences below throw and the catch swallows it.
				screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
				screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - 38;
				img.setImageWidth(bitmap.getWidth());
				img.setImageHeight(bitmap.getHeight());
				img.setImageBitmap(bitmap, screenWidth, screenHeight);
				img.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			if (progressBarLoad.getVisibility() == View.VISIBLE) {

				progressBarLoad.setVisibility(View.GONE);

				progressBarLoad.setProgress(0);
			}
			Toast.makeText(PicBrowerActivity.this, "图片读取失败", Toast.LENGTH_LONG).show();
			// Going through the overridden finish also sets isFinish and frees the bitmap.
			finish();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// While loading is still under way, the loader posts "show" itself. Once loaded, "show" is
		// posted again so the image is laid out for the new display size.
		if (progressBarLoad.getVisibility() == View.VISIBLE) {
			;
		} else {
			if (bitmap != null) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	private GestureDetector gestureScanner;
	private ProgressBar progressBarLoad;

	private void init() {

		// The touch listener below passes every touch on img to this detector, which handles
		// double-tap zoom and closes the screen on a confirmed single tap.
		gestureScanner = new GestureDetector(new MySimpleGesture());
		img = (ScaleImageView) findViewById(R.id.img);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return gestureScanner.onTouchEvent(event);
			}

		});

		progressBarLoad = (ProgressBar) findViewById(R.id.progressBarLoad);

		// Cache first, then network. Every outcome ends in exactly one message 1 or 2, except a
		// failure after isFinish was set, which sends nothing.
		new Thread() {
			@Override
			public void run() {

				// 先去找文件系统上有没有保存图片
				bitmap = getJPGForSd(realUrl);

				if (bitmap != null) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					bitmap = loadImageFromUrl(realUrl, new ImageProgressCallback() {
						@Override
						public void progressed(final int value) {
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = value;
							mHandler.sendMessage(msg);
						}
					});

					// A null result after finish is treated as a cancel, so no failure toast
					// appears on a closing screen.
					if (bitmap == null) {
						if (!isFinish) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 按两下的第二下Touch down时触发
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			// Toggles zoom: zooming out returns to getScaleRate about the view centre, and zooming
			// in goes to 3x about the tapped point.
			if (img.isZoom) {
				img.zoomTo(img.getScaleRate(), img.getWidth() / 2, img.getHeight() / 2, 200f);
				img.isZoom = false;
			} else {
				img.zoomTo(3f, e.getX(), e.getY(), 200f);
				img.isZoom = true;
			}
			return true;
		}

		// 单击确认后关闭页面
		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			finish();
			return false;
		}
	}

	// 从缓存目录中取出url对应的图片
	private Bitmap getJPGForSd(final String url) {
		// The cache path is imgCacheDir plus Util.convertUrlToFileName(url), the same name
		// saveJPGToSd writes. An empty url, a missing file or a failed decode gives null, and the
		// caller then downloads.
		Bitmap bitmap = null;
		String filePath;
		// 取得检索url对应的路径
		if (StringUtils.isEmpty(url)) {
			FileUtil.saveLog("url is null");
			return null;
		}

		filePath = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
		if (!Util.isFileExists(filePath)) {
			FileUtil.saveLog("cache is not exist");
			return null;
		}

		// 从文件系统中取得图片

		FileInputStream fileInputStream = null;

		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPurgeable = true;
			op.inInputShareable = true;
			fileInputStream = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fileInputStream, null, op);
			// The decode may finish after the screen closed; the bitmap is recycled at once
			// because nothing will show it.
			if (isFinish && bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Throwable ex) {
			ex.printStackTrace();
			bitmap = null;
		} finally {
			System.gc();
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	private Drawable Bitmap2Drawable(final Bitmap b) {
		return new BitmapDrawable(b);
	}

	/*
	 * 从网络上获取URL指定的图片。
	 * 
	 * @param url 网络图片的URL。
	 * 
	 * @return 图片Bitmap。
	 */
	protected Bitmap loadImageFromUrl(final String url, ImageProgressCallback progressedCallback) {
		// Uses a 20 s connect and 90 s read timeout. A non-200 status, any error in the request or
		// read, or a cancel returns null. Only an exception thrown from the finally block reaches
		// the outer catch and is rethrown as a RuntimeException.
		Bitmap bitmap = null;
		long hasRead = 0;
		int lastPercent = 0;
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			DefaultHttpClient httpclient = null;
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpParams httpParameters;
				httpParameters = new BasicHttpParams();
				int timeoutConnection = 20000; // 20秒
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 90000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				FileUtil.saveLog("httpRet:" + httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();

					long size = httpEntity.getContentLength();

					InputStream iStrm = httpEntity.getContent();

					int readByte;

					// The body is read one byte at a time and stops early once isFinish is set.
					// Progress is reported only when the whole percentage changes and the size is
					// known. For example, with size 2000 the 20th byte reports 1.
					while (((readByte = iStrm.read()) != -1) && !isFinish) {
						bytestream.write(readByte);
						hasRead += 1;
						if (size > 0 && lastPercent != (int) (100 * hasRead / size)) {
							lastPercent = (int) (100 * hasRead / size);
							progressedCallback.progressed((int) (100 * hasRead / size));
						}
					}
					byte[] bytes = bytestream.toByteArray();
					// A cancelled download returns null without decoding the partial bytes.
					if (isFinish) {
						return bitmap;
					} else {
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inPurgeable = true;
						op.inInputShareable = true;
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, op);
						if (isFinish && bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
					}
					// Stores the image so the next open of the same URL takes the getJPGForSd
					// path; a null bitmap is logged and skipped there.
					saveJPGToSd(bitmap, realUrl);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Closes the connection, also of a download aborted by isFinish.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				bytestream.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return bitmap;
	}

	/**
	 * Minimum free external space in MB, compared with freeSpaceOnSd before saving and when
	 * trimming.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 50; // MB
	private static final int MB = 1024 * 1024;
	/**
	 * Limit in MB on the summed byte length of the cache directory, checked in removeCache.
	 */
	private static final int CACHE_SIZE = 50;

	// 将指定的图片保存到SD
	private void saveJPGToSd(final Bitmap bitmap, final String url) {
		// Saves only when external storage is mounted and at least 50 MB is free. It trims the
		// cache first, then picks PNG when the URL ends in ".png" in any case ("a/b.PNG" gives
		// PNG) and JPEG otherwise, including URLs with no dot. Failures are only printed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (bitmap == null) {
				FileUtil.saveLog("try to save null bitmap");
				return;
			}
			// 存储空间如果不足
			if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// 存储空间已满 保存失败
				FileUtil.saveLog("not enough space");
				return;
			} else {
				// 文件夹不存在 创建文件夹
				String imgCacheDir = GlobalVariable.imgCacheDir;
				File dir = new File(imgCacheDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// 在保存图片之前要清除以前的cache对应的文件、
				removeCache();

				// 根据url生成文件名
				String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
				File file = new File(filename);

				try {
					file.createNewFile();
					OutputStream outStream = new FileOutputStream(file);
					if ("png".equalsIgnoreCase(StringUtils.substringAfterLast(url, ".").toLowerCase())) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					}
					outStream.flush();

					outStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 返回SD卡的可用空间(MB)
	private int freeSpaceOnSd() {
		StatFs stat = null;
		double sdFreeMB = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The product is taken in doubles so that large block counts cannot overflow int. For
			// example, 25600 blocks of 4096 bytes give 100 MB, and the cast truncates any
			// fraction.
			sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		}
		return (int) sdFreeMB;
	}

	private Bitmap drawableToBitmap(final Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// RGB_565 has no alpha channel, so transparent areas of the drawable come out opaque.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 缓存超过上限或空间不足时 删除最早修改的40%的文件
	private void removeCache() {
		String imgCacheDir = GlobalVariable.imgCacheDir;
		File dir = new File(imgCacheDir);

		File[] files = dir.listFiles();
		if (files == null) {
			return;
		} else {
			long dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				dirSize += files[i].length();
			}
			// 总容量 > 50MB
			if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// Deletes floor(0.4·n + 1) of the n files, e.g. 10 files give 5 and 1 file gives
				// 1.
				int removeFactor = (int) ((0.4 * files.length) + 1);

				// 按照修改时间排序
				Arrays.sort(files, new FileLastModifSort());
				// 清除 40%的cache
				for (int i = 0; i < removeFactor; i++) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Renders the drawable to JPEG at quality 100, names the file MD5(realUrl).jpg in the cache
	 * directory and asks the media scanner to index it. It returns true even when writing failed,
	 * because exceptions are only printed.
	 */
	public boolean saveDrawableToFile(final Drawable drawable) {
		fileNamePic = GlobalVariable.imgCacheDir;
		File dir = null;
		dir = new File(fileNamePic);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		fileNamePic = fileNamePic + "/" + Util.MD5(realUrl) + ".jpg";
		Bitmap bmp = drawableToBitmap(drawable);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileNamePic);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		if (bmp != null) {
			bmp.recycle();
		}

		File file = new File(fileNamePic);
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public void finish() {
		// The view is cleared before the recycle so it does not draw a recycled bitmap. isFinish
		// then tells the loader thread to stop reading and to drop any bitmap it decodes.
		img.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		isFinish = true;
		super.finish();
	}

	class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(final File first, final File second) {
			// Ascending by modification time: older files sort first.
			if (first.lastModified() > second.lastModified()) {
				return 1;
			} else if (first.lastModified() == second.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the cleanup for a destroy that did not go through finish.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		isFinish = true;
	}

	/**
	 * Called on the loader thread with whole percents; the implementation in init forwards them to
	 * the UI thread as message 0.
	 */
	public interface ImageProgressCallback {
		public void progressed(int progress);
	}
}
