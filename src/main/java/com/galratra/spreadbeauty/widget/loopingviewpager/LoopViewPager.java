package com.galratra.spreadbeauty.widget.loopingviewpager;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that loops. The adapter given to setAdapter is wrapped in one with two extra pages:
 * page 0 shows the last real page and page count+1 the first; when the pager settles on one of
 * them it jumps without animation to the real page. The wrapped adapter is handed these raw
 * positions (0..count+1), so its getItem must map them with toRealPosition.
 *
 * setAdapter, getAdapter, getCurrentItem, setCurrentItem and the OnPageChangeListener all use
 * real positions (0..count-1) and the real adapter.
 */
public class LoopViewPager extends ViewPager {

	private LoopAdapterWrapper mWrapper;
	private OnPageChangeListener mOuterListener;
	/** Real position last reported through onPageSelected, so a boundary jump is not reported twice. */
	private int mPreviousRealPosition = -1;

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** Maps a raw looped position to 0..count-1 (position 0 is the last page, count+1 the first). */
	public static int toRealPosition(int position, int count) {
		position = position - 1;
		if (position < 0) {
			position += count;
		} else {
			position = position % count;
		}
		return position;
	}

	private void init() {
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mWrapper == null) {
					return;
				}
				int real = toRealPosition(position, mWrapper.getRealCount());
				if (real != mPreviousRealPosition) {
					mPreviousRealPosition = real;
					if (mOuterListener != null) {
						mOuterListener.onPageSelected(real);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOuterListener != null && mWrapper != null) {
					mOuterListener.onPageScrolled(toRealPosition(position, mWrapper.getRealCount()),
							positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE && mWrapper != null) {
					int raw = LoopViewPager.super.getCurrentItem();
					int count = mWrapper.getRealCount();
					if (raw == 0 || raw == count + 1) {
						LoopViewPager.super.setCurrentItem(toRealPosition(raw, count) + 1, false);
					}
				}
				if (mOuterListener != null) {
					mOuterListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mWrapper = adapter == null ? null : new LoopAdapterWrapper(adapter);
		mPreviousRealPosition = -1;
		super.setAdapter(mWrapper);
		if (mWrapper != null && mWrapper.getRealCount() > 0) {
			super.setCurrentItem(1, false);
		}
	}

	/** The real adapter given to setAdapter. */
	@Override
	public PagerAdapter getAdapter() {
		return mWrapper == null ? null : mWrapper.mAdapter;
	}

	@Override
	public int getCurrentItem() {
		if (mWrapper == null || mWrapper.getRealCount() == 0) {
			return 0;
		}
		return toRealPosition(super.getCurrentItem(), mWrapper.getRealCount());
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item + 1, smoothScroll);
	}

	/** The listener gets real positions. */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	/**
	 * Holds the real adapter and gives the pager count+2 pages. Fragment adapters keep their
	 * fragments by position, so every call passes the raw position on unchanged.
	 */
	private static class LoopAdapterWrapper extends PagerAdapter {
		private final PagerAdapter mAdapter;

		LoopAdapterWrapper(PagerAdapter adapter) {
			mAdapter = adapter;
		}

		int getRealCount() {
			return mAdapter.getCount();
		}

		@Override
		public int getCount() {
			int count = mAdapter.getCount();
			return count > 0 ? count + 2 : 0;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mAdapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public Parcelable saveState() {
			return mAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			mAdapter.restoreState(state, loader);
		}

		@Override
		public int getItemPosition(Object object) {
			return mAdapter.getItemPosition(object);
		}
	}
}
