/*
 * Keeps the image view square: on each draw it copies its current width into both the layout width
 * and height, so the next layout pass makes the height equal to the width.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AjustWidthImageView extends ImageView {

	public AjustWidthImageView(Context context) {
		super(context);
	}

	public AjustWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AjustWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Set only when it changes: setLayoutParams asks for a new layout and so another draw.
		if (params.width != this.getWidth() || params.height != this.getWidth()) {
			// Both values come from getWidth(), so a view drawn 300 px wide asks for 300 × 300 on
			// the next pass.
			params.width = this.getWidth();
			params.height = this.getWidth();
			this.setLayoutParams(params);
		}
		super.onDraw(canvas);
	}
	
	

}
