package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for the picture browser: the image is fitted to the screen, can be zoomed with a
 * pinch or with zoomTo (double tap in PicBrowerActivity), and dragged while it is larger than the
 * view. Scales are absolute: 1 is one image pixel per screen pixel; getScaleRate() is the fit.
 */
public class ScaleImageView extends ImageView {

	/** Set by the owner when it zoomed in with a double tap; pinching updates it too. */
	public boolean isZoom = false;

	private int imageWidth;
	private int imageHeight;
	private int screenWidth;
	private int screenHeight;
	/** The scale that fits the whole image on the screen. */
	private float scaleRate = 1f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final RectF mRect = new RectF();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	/** True between a first-finger down and up, so moves without a down are ignored. */
	private boolean mTracking;
	private Runnable mZoomRunnable;

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale() * detector.getScaleFactor();
				float min = Math.min(scaleRate, 3f);
				float max = Math.max(scaleRate, 3f) * 2;
				scale = Math.max(min, Math.min(max, scale));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				isZoom = scale > scaleRate;
				return true;
			}
		});
	}

	public void setImageWidth(int width) {
		imageWidth = width;
	}

	public void setImageHeight(int height) {
		imageHeight = height;
	}

	/**
	 * Shows bitmap fitted to a screen of the given size and centred in the view. The image size
	 * must have been given with setImageWidth and setImageHeight first.
	 */
	public void setImageBitmap(Bitmap bitmap, int screenWidth, int screenHeight) {
		stopZoomAnimation();
		super.setImageBitmap(bitmap);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		scaleRate = Math.min(screenWidth / (float) imageWidth, screenHeight / (float) imageHeight);
		isZoom = false;
		mMatrix.reset();
		mMatrix.postScale(scaleRate, scaleRate);
		center();
	}

	/** The scale that fits the image to the screen. */
	public float getScaleRate() {
		return scaleRate;
	}

	/** Animates to the absolute scale, keeping (centerX, centerY) in place where possible. */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		stopZoomAnimation();
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		mZoomRunnable = new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
				zoomTo(startScale + (scale - startScale) * t, centerX, centerY);
				if (t < 1f) {
					postOnAnimation(this);
				} else {
					mZoomRunnable = null;
				}
			}
		};
		postOnAnimation(mZoomRunnable);
	}

	private void stopZoomAnimation() {
		if (mZoomRunnable != null) {
			removeCallbacks(mZoomRunnable);
			mZoomRunnable = null;
		}
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : screenWidth;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : screenHeight;
	}

	/** Centres an image smaller than the view and keeps a larger one against the view's edges. */
	private void center() {
		mRect.set(0, 0, imageWidth, imageHeight);
		mMatrix.mapRect(mRect);
		int w = viewWidth();
		int h = viewHeight();
		float dx = 0;
		float dy = 0;
		if (mRect.width() <= w) {
			dx = (w - mRect.width()) / 2 - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < w) {
			dx = w - mRect.right;
		}
		if (mRect.height() <= h) {
			dy = (h - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < h) {
			dy = h - mRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getDrawable() != null && imageWidth > 0) {
			center();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || imageWidth <= 0) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = true;
			mLastX = event.getX();
			mLastY = event.getY();
			// A zoomed image keeps horizontal drags away from the sliding menu.
			if (getScale() > scaleRate && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				center();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continues the drag from the finger that stays down.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return true;
	}
}
