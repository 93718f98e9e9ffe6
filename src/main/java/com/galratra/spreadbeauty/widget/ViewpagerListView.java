package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that leaves horizontal drags to its children, so a ViewPager in a header can be
 * swiped. The list only takes over a gesture that is clearly vertical.
 */
public class ViewpagerListView extends ListView {

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** True once the current gesture was found to be horizontal. */
	private boolean mHorizontal;

	public ViewpagerListView(Context context) {
		this(context, null);
	}

	public ViewpagerListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ViewpagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHorizontal) {
				return false;
			}
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mHorizontal = true;
				return false;
			}
			if (dy <= dx) {
				// Not clearly vertical yet.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
