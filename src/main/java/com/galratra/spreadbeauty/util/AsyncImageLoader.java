/*
 * Loads images in three tiers: a soft-reference memory map, files under GlobalVariable.imgCacheDir
 * named by Util.convertUrlToFileName, and the network. Both loadDrawable overloads and
 * loadImageFromSdcache hand their work to one pool of three threads. The ImageCallback overload
 * delivers results through a Handler made with the loader, while the gallery variants call back on
 * the pool thread. Every write to disk first runs removeCache, which deletes the oldest files once
 * the directory passes CACHE_SIZE MB or free space drops below FREE_SD_SPACE_NEEDED_TO_CACHE MB.
 */
package com.galratra.spreadbeauty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.galratra.spreadbeauty.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

/*
 * 异步加载图片
 */
public class AsyncImageLoader {
	
	/**
	 * Soft references let the collector drop decoded images under memory pressure; an entry whose
	 * referent was cleared falls through to the disk and network path. Synchronized, as the pool
	 * threads write it while the main thread reads it.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * Minimum free external storage in MB, compared with freeSpaceOnSd; below it nothing is
	 * written and removeCache prunes.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 50;
	private static final int MB = 1024 * 1024;
	/**
	 * Cap on the cache directory in MB; removeCache multiplies by MB, so 50 means 52,428,800
	 * bytes.
	 */
	private static final int CACHE_SIZE = 50;
	private Context context = null;
	private ExecutorService executorService = Executors.newFixedThreadPool(3); //固定三个线程来执行任务
	/**
	 * new Handler() binds to the looper of the thread that builds the loader, so posted callbacks
	 * run on that thread; building it on a thread without a looper throws.
	 */
	private final Handler handler = new Handler();
	 
	public AsyncImageLoader(Context pContext) {
		this.context = pContext;
	}	
	
	//在这里做二级缓存
	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A cleared referent falls through to the pool below, and the later put replaces the
			// stale entry.
			if (softReference.get() != null) {
				// mutate() detaches this drawable's state before setTargetDensity changes it.
				BitmapDrawable bd = (BitmapDrawable)softReference.get().mutate();
				bd.setTargetDensity(context.getResources().getDisplayMetrics());
				// On a memory hit the callback runs synchronously on the caller's thread.
				callback.imageLoaded(bd);
				return;
			}
		}
		// Runs on one of three pool threads, so imageCache is written from several threads at once.
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable d = getJPGForSd(imageUrl);	// 第一步：先读SD卡缓存
					if (null != d) {  //有缓存图片就直接显示
						imageCache.put(imageUrl, new SoftReference<Drawable>(d));
						
						handler.post(new Runnable() {
							public void run() {
								BitmapDrawable bd = (BitmapDrawable)d;
								bd.setTargetDensity(context.getResources().getDisplayMetrics());
								callback.imageLoaded(bd);
							}
						});						
					} else {	// 没有缓存，就从网络加载
						// While GlobalVariable.bImgLoaderLock is set, a disk miss ends with no
						// callback at all.
						if(!GlobalVariable.bImgLoaderLock) {
							final Drawable drawable = loadImageFromUrl(imageUrl);
							// A null result or one with non-positive width is neither cached nor
							// saved, and produces no callback.
							if(null != drawable && drawable.getIntrinsicWidth() > 0) {
								imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
								// The disk save runs on the pool thread before the callback is
								// posted, so delivery waits for the write.
								saveJPGToSd(drawable, imageUrl);
								
								handler.post(new Runnable() {
									public void run() {
										BitmapDrawable bd = (BitmapDrawable)drawable;
										bd.setTargetDensity(context.getResources().getDisplayMetrics());
										callback.imageLoaded(bd);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					// An exception thrown here is stored in the Future that submit returns, which
					// is not kept, so no callback follows.
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	//在这里做第三级缓存
	protected Drawable loadImageFromUrl(String imageUrl) {
		Drawable drawable = null;
		try {
			if (null != imageUrl) {
				// 不加载微信的图像
				if(imageUrl.startsWith("http://wx.qlogo.cn")) {
				} else {
					URL url = new URL(imageUrl);
					drawable = Drawable.createFromStream(url.openStream(), "image.png");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return drawable;
	}
	
	// 读取存到SD卡上的drawable
	public Drawable getJPGForSd(String url) {
		Drawable drawable = null;
		// Plain concatenation, so imgCacheDir must end with a separator for the file to fall
		// inside that directory.
		String dir = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
		if (Util.isFileExists(dir)) {
			try {
				// Decode errors are swallowed and null is returned, which sends callers on to the
				// network.
				drawable = Drawable.createFromPath(dir);
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	// 存drawable到SD卡上
	private void saveJPGToSd(Drawable d, String url) {
		// Storage must be mounted, the drawable non-null and at least 50 MB free; otherwise the
		// image stays only in memory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& null != d && FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) { // 如果有SD卡可用
			File dir = new File(GlobalVariable.imgCacheDir);
			if (!dir.exists()) { // 如果不存在就创建一个目录
				dir.mkdirs();
			}

			// Pruning runs before the write, so the new file is never among those deleted.
			removeCache(); // 删除一些缓存文件
			
			String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
			File file = new File(filename);
			try {
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				// 如果是PNG文件就要保存成原格式，包含透明背景
				if("png".equalsIgnoreCase(StringUtils.substringAfterLast(url, ".").toLowerCase())) {
					drawableToBitmap(d).compress(Bitmap.CompressFormat.PNG, 100, outStream);
				} else {
					drawableToBitmap(d).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
	
	//把图片字节以url转换后的文件名存到SDCARD
	public void saveBytesToSd(byte[] bytes, String url) {
		// Same gates as saveJPGToSd, and an empty array is also skipped.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && null != bytes && bytes.length != 0
				&& FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) { // 如果有SD卡可用
			File dir = new File(GlobalVariable.imgCacheDir);
			if (!dir.exists()) { // 如果不存在就创建一个目录
				dir.mkdirs();
			}
			removeCache(); // 删除一些缓存文件
			String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
			File file = new File(filename);
			try {
				file.createNewFile();
				FileOutputStream os;
				os = new FileOutputStream(file);
				os.write(bytes);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 计算出sdcard的可用空间
	private int freeSpaceOnSd() {
		int freeMB = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			/*避免数字过大，int 强制转换为double型，再进行除*/
			double sdFreeMB =  (stat.getAvailableBlocks() * (double) stat.getBlockSize()) /MB;
			// Truncates, so 3906.25 becomes 3906.
			freeMB = (int) sdFreeMB;
		}
		// Returns 0 when storage is not mounted, which fails each 50 MB check and makes
		// removeCache prune.
		return freeMB;
	}
	
	//将Drawable转化为Bitmap
	public Bitmap drawableToBitmap(Drawable drawable) {
		// 按屏幕密度计算保存的宽高
		int width = (int)(drawable.getIntrinsicWidth() * (context.getResources().getDisplayMetrics().density));
		int height = (int)(drawable.getIntrinsicHeight() * (context.getResources().getDisplayMetrics().density));
		// createBitmap throws on a zero width or height; loadDrawable only saves drawables whose
		// intrinsic width is positive.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds match the bitmap, so the drawable is stretched to fill it.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	// 根据文件路径 和 文件名 更新文件最后修改时间为当前系统时间
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	//根据文件的最后修改时间进行排序
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			// Orders files by ascending last-modified time, so the oldest come first.
			return arg0.lastModified() > arg1.lastModified() ? 1
					: (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
		}
	}
	
	// 删除缓存，一些策略
	private void removeCache() {
		File dir = new File(GlobalVariable.imgCacheDir);
		File[] files = dir.listFiles();
		// listFiles returns null when the directory is missing or is not a directory.
		if (files == null) {
			return;
		}
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		// Prunes when the directory holds over 50 MB or free space is under 50 MB.
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// 计算删除的个数
			int removeCount = (int) ((0.4 * files.length) + 1);
			// After the sort the oldest files sit at the front, so they are the ones deleted.
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeCount; i++) {
				files[i].delete();
			}
		}
	}
	
	// 删除过期缓存
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		long lastModify = file.lastModified();
		long nowTime = System.currentTimeMillis();
		// 3 days is 259,200,000 ms, which fits in an int, so the int product does not overflow.
		if ((nowTime - lastModify) > 3 * 24 * 60 * 60 * 1000) {	// 如果文件缓存超过3天
			file.delete();
		}
	}	

	private byte[] readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads 1 KB chunks until end of stream and closes the input stream when done.
		while( (len=inStream.read(buffer)) != -1){
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		inStream.close();
		return outstream.toByteArray();
	}	
	
	private Bitmap Bytes2Bimap(byte[] bytes) {	//返回原始尺寸的Bitmap
		// An empty array gives null, and decodeByteArray also returns null for data it cannot
		// decode.
		if (bytes.length != 0) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			return null;
		}
	}
	
	private Drawable Bitmap2Drawable(Bitmap bitmap){
		return new BitmapDrawable(bitmap);
	}		
	
	private Bitmap loadBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;

		try {
			HttpGet httpRequest = new HttpGet(imageUrl);
			// 取得HttpClient
			HttpParams params = new BasicHttpParams();
			// 设置二十秒连接超时
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			// 设置SO超时
			HttpConnectionParams.setSoTimeout(params, 90000);
			// The read timeout of 90000 ms allows 90 s of silence between reads before the request
			// fails.
			DefaultHttpClient httpclient = new DefaultHttpClient(params);
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//记录日志
			FileUtil.saveLog("httpRet:" + httpResponse.getStatusLine().getStatusCode());
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出回应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				httpEntity.getContentLength(); //文件大小
				InputStream iStrm = httpEntity.getContent();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int oneByte;
				// Reads one byte per call into memory; any status other than 200 leaves the bitmap
				// null.
				while ( (oneByte=iStrm.read())!= -1){
					bytestream.write(oneByte);	
				}
				byte[] bytes = bytestream.toByteArray(); 
				iStrm.close();
				bytestream.close();

				bitmap = BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on a non-200 status, a decode failure or any caught exception.
		return bitmap;
	}	
	
	/**
	 * Tracks URLs being downloaded so the same image is not fetched twice at once. It is used from
	 * pool threads, so it is synchronized and checked and marked in one put.
	 */
	Map<String,String> connectionUrl = Collections.synchronizedMap(new HashMap<String,String>());
	// 异步加载图片，支持进度条
	public void loadDrawable(final String imageUrl,final GalleryImageCallback callback,final GalleryImageProgressCallback progressedCallback){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					
					final Drawable d = getJPGForSd(imageUrl);	// 第一步：先读SD卡缓存
					if(null != d){  //有缓存图片就直接显示
						// This overload skips the memory map; a disk hit calls back on the pool
						// thread.
						callback.imageLoaded(d);
					}else{
						//判断，这个图片是否正在加载
						if(null == connectionUrl.put(imageUrl, "")){
							FileUtil.saveLog("imgload网络加载");
							Drawable downloaded = loadImageFromUrl(imageUrl, progressedCallback);
							// Runs on the pool thread and may pass null when the download or the
							// decode fails.
							callback.imageLoaded(downloaded);
							if(connectionUrl.containsKey(imageUrl))
								connectionUrl.remove(imageUrl);
						}
					}
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		});
	}	
	
	// 支持进度条的url下载
	protected Drawable loadImageFromUrl(String imageUrl,GalleryImageProgressCallback progressedCallback) {
		FileUtil.saveLog("loading img from url ");
		Drawable drawable = null;
		BitmapDrawable bd = null;
		long hasRead = 0;    
        int reportedPercent = 0;
		try {
			// With a context, the HttpClient path reports progress; without one, a plain URL
			// stream is decoded with no progress.
			if (null != context) {
				try {
					HttpGet httpRequest = new HttpGet(imageUrl);
					// 取得HttpClient
					HttpParams params = new BasicHttpParams();
					// 设置二十秒连接超时
					HttpConnectionParams.setConnectionTimeout(params, 20000);
					// 设置SO超时
					HttpConnectionParams.setSoTimeout(params, 90000);
					DefaultHttpClient httpclient = new DefaultHttpClient(params);
					// 取得HttpResponse
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					//记录日志
					FileUtil.saveLog("httpRet:" + httpResponse.getStatusLine().getStatusCode());
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 取出回应实体
						HttpEntity httpEntity = httpResponse.getEntity();
						long size = httpEntity.getContentLength(); //文件大小
						InputStream iStrm = httpEntity.getContent();
						ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
						int oneByte;
						while ((oneByte = iStrm.read()) != -1) {
							bytestream.write(oneByte);
							hasRead++;
							// 大小未知时不报告进度
							if(size > 0 && reportedPercent != (int)((100 * hasRead)/size)){
								reportedPercent =(int)((100 * hasRead)/size);
								progressedCallback.progressed((int)((100 * hasRead)/size));
							}
						}
						byte[] bytes = bytestream.toByteArray();
						bytestream.close();

						// The bytes are written to disk and read back; when the disk save is
						// skipped (not mounted, or low space), they are decoded directly.
						saveBytesToSd(bytes, imageUrl);
						bd = (BitmapDrawable) getJPGForSd(imageUrl);
						if (null == bd) {
							Bitmap bitmap = Bytes2Bimap(bytes);
							bd = null == bitmap ? null : (BitmapDrawable) Bitmap2Drawable(bitmap);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any caught failure leaves bd null, so null is returned.
				drawable = bd;
			} else {
				URL url = new URL(imageUrl);
				drawable = Drawable.createFromStream(url.openStream(),"image.png");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return drawable;
	}
	

	// 从SD卡中加载图片
	public void loadImageFromSdcache(final String url,final GalleryImageCallback callback){
		executorService.submit(new Runnable() {
	        public void run() {	
	        	// Checks the disk only; a miss produces no callback.
	        	final Drawable d = getJPGForSd(url);
				if(null != d){
					callback.imageLoaded(d);
				}
	        }
		});		
	}	
	
	/**
	 * Callback for the memory-cached overload, run synchronously on a hit or through the Handler
	 * after a load.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	
	/**
	 * Called on a pool thread, and from the download path possibly with null.
	 */
	public interface GalleryImageCallback{
		public void imageLoaded(Drawable imageDrawable);		
	}
	
	/**
	 * Receives whole percentages from 1 to 100, only when the response length is known.
	 */
	public interface GalleryImageProgressCallback{
		public void progressed(int progress) ;
	}	
	
}
