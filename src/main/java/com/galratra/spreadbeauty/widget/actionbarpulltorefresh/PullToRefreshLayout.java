package com.galratra.spreadbeauty.widget.actionbarpulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

/**
 * A FrameLayout whose children can be pulled down to refresh. Once set up, a downward drag that
 * starts on a child scrolled to its top and goes past a threshold starts refreshing: a small
 * spinner shows at the top and the listener gets onRefreshStarted(the pulled list). The owner ends
 * it with setRefreshComplete().
 */
public class PullToRefreshLayout extends FrameLayout {

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	private ProgressBar mProgressBar;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** The direct child under the finger when it was ready for a pull, else null. */
	private View mPullChild;
	/** True while a vertical pull is being tracked by this layout. */
	private boolean mPulling;
	private final Rect mTmpRect = new Rect();

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Shows or hides the refreshing spinner; it does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (refreshing && mProgressBar == null) {
			mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setIndeterminate(true);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
			addView(mProgressBar, lp);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			if (refreshing) {
				mProgressBar.bringToFront();
			}
		}
	}

	/** Ends the refresh started by a pull or by setRefreshing(true). */
	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		// Keeps a touch that nothing below took, so a pull can start on any child.
		return mPullChild != null || mPulling;
	}

	private void handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPulling = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullChild = null;
			if (mListener != null && isEnabled() && !mRefreshing) {
				mPullChild = findReadyChild((int) mDownX, (int) mDownY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullChild == null) {
				break;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mPulling) {
				if (dy > mTouchSlop && dy > Math.abs(dx)) {
					mPulling = true;
				} else if (Math.abs(dx) > mTouchSlop || -dy > mTouchSlop) {
					// Horizontal or upward: not a pull.
					mPullChild = null;
				}
			}
			if (mPulling && dy > getRefreshDistance()) {
				View pulled = pulledView(mPullChild);
				mPullChild = null;
				mPulling = false;
				setRefreshing(true);
				mListener.onRefreshStarted(pulled);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mPullChild = null;
			break;
		}
	}

	private float getRefreshDistance() {
		float max = 120 * getResources().getDisplayMetrics().density;
		return Math.min(getHeight() / 3f, max);
	}

	/**
	 * The top-most visible direct child under (x, y), if neither it nor any view under the point
	 * inside it can scroll up; otherwise null.
	 */
	private View findReadyChild(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child == mProgressBar || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(mTmpRect);
			if (mTmpRect.contains(x, y)) {
				return isReadyForPull(child, x - child.getLeft(), y - child.getTop()) ? child : null;
			}
		}
		return null;
	}

	private boolean isReadyForPull(View view, int x, int y) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
					|| list.getChildAt(0).getTop() < list.getPaddingTop())) {
				return false;
			}
			return true;
		}
		if (view.canScrollVertically(-1)) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			x += view.getScrollX();
			y += view.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() != View.VISIBLE) {
					continue;
				}
				child.getHitRect(mTmpRect);
				if (mTmpRect.contains(x, y)) {
					return isReadyForPull(child, x - child.getLeft(), y - child.getTop());
				}
			}
		}
		return true;
	}

	/** The view reported to the listener: the list under the pull, else this layout's list, else the child. */
	private View pulledView(View child) {
		View list = findList(child);
		if (list != null) {
			return list;
		}
		for (int i = 0; i < getChildCount(); i++) {
			list = findList(getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return child;
	}

	private static View findList(View view) {
		if (view instanceof AbsListView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
