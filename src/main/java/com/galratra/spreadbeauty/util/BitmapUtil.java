package com.galratra.spreadbeauty.util;

import android.graphics.Bitmap;

/**
 * 图片压缩
 */
public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Scales the bitmap down, keeping its aspect ratio, so that it fits in maxWidth x maxHeight.
	 * A bitmap that already fits is returned as it is.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxWidth && h <= maxHeight) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		int newW = Math.max(1, Math.round(w * scale));
		int newH = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
	}
}
