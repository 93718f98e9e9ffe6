package com.galratra.spreadbeauty.widget.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small sliding menu: the activity's content sits in an "above" container over a "behind"
 * container. With TOUCHMODE_FULLSCREEN a horizontal drag in the menu's direction moves the content
 * aside (LEFT: dragged to the right, RIGHT: dragged to the left); released past a third of the
 * width, or flung, the menu opens and OnOpenedListener fires. With TOUCHMODE_NONE drags do nothing.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left; the content is dragged to the right. */
	public static final int LEFT = 0;
	/** The menu lies on the right; the content is dragged to the left. */
	public static final int RIGHT = 1;

	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Drags never open the menu. */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private OnOpenedListener mOnOpenedListener;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mStartX;
	private float mStartOffset;
	private boolean mDragging;
	private boolean mUnableToDrag;
	private boolean mOpened;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		// The content gets the window background, so the behind view does not show through it.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	/** LEFT or RIGHT: the side the menu opens from. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** TOUCHMODE_FULLSCREEN (1) or TOUCHMODE_NONE (2). */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	/** Replaces the content with the given layout, inflated into the content container. */
	public void setContent(int layoutResId) {
		mAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, true);
	}

	/** Replaces the content with view; null params fill the container. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		mAbove.addView(view, params);
	}

	/** Replaces the behind view with the given layout. */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	private boolean canDrag() {
		return mTouchMode == TOUCHMODE_FULLSCREEN && !mOpened;
	}

	/** Starts a drag once the finger moved past the slop horizontally in the menu's direction. */
	private void determineDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			if ((mMode == LEFT && dx > 0) || (mMode == RIGHT && dx < 0)) {
				mDragging = true;
				mStartX = ev.getX();
				mAbove.animate().cancel();
				mStartOffset = mAbove.getTranslationX();
				mBehind.setVisibility(View.VISIBLE);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				mUnableToDrag = true;
			}
		} else if (Math.abs(dy) > mTouchSlop) {
			mUnableToDrag = true;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !mUnableToDrag) {
				determineDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch; keep it so a drag can still start.
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !mUnableToDrag) {
				determineDrag(ev);
			}
			if (mDragging) {
				mAbove.setTranslationX(clampOffset(mStartOffset + ev.getX() - mStartX));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				endDrag(mVelocityTracker.getXVelocity());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				endDrag(0);
			}
			break;
		}
		return true;
	}

	private float clampOffset(float offset) {
		int width = getWidth();
		if (mMode == LEFT) {
			return Math.max(0, Math.min(width, offset));
		}
		return Math.max(-width, Math.min(0, offset));
	}

	/** Opens the menu if the content moved past a third of the width or was flung toward it. */
	private void endDrag(float velocityX) {
		mDragging = false;
		int width = getWidth();
		float offset = mAbove.getTranslationX();
		boolean open;
		if (mMode == LEFT) {
			open = offset > width / 3f || (offset > 0 && velocityX > mMinFlingVelocity);
		} else {
			open = offset < -width / 3f || (offset < 0 && velocityX < -mMinFlingVelocity);
		}
		if (open) {
			mOpened = true;
			mAbove.animate().translationX(mMode == LEFT ? width : -width)
					.setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
						@Override
						public void run() {
							if (mOnOpenedListener != null) {
								mOnOpenedListener.onOpened();
							}
						}
					}).start();
		} else {
			mAbove.animate().translationX(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}).start();
		}
	}
}
