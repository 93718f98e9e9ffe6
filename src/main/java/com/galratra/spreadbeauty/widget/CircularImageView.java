/*
 * Draws the normal ImageView into an offscreen layer and then erases every pixel outside the
 * largest circle that fits the view. With no drawable, or before the view has a size, it draws as
 * a plain ImageView.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a circle (used for avatars).
 */
public class CircularImageView extends ImageView {

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMaskPath = new Path();
	private final RectF mBounds = new RectF();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// DST_OUT clears the destination wherever this paint draws.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The inverse fill makes the circle path cover everything outside the circle.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// Draws the image into a layer, then clears everything outside the inscribed circle.
		mBounds.set(0, 0, w, h);
		// The separate layer makes the erase touch only the image and not what lies behind the
		// view.
		int saved = canvas.saveLayer(mBounds, null);
		super.onDraw(canvas);
		mMaskPath.reset();
		// A 200x100 view gets a circle of radius 50 centred at (100, 50).
		mMaskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(saved);
	}
}
