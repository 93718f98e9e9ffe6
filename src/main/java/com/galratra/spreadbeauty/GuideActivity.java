/*
 * Shows four guide pages in a ViewPager, with a sliding menu attached on the right edge. Dragging
 * the menu is turned off on every page but the last. Opening the menu from the last page finishes
 * the activity, and the back key is consumed, so that swipe is the only way out of the guide.
 */
package com.galratra.spreadbeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends SlidingFragmentActivity implements ViewPager.OnPageChangeListener {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sliding menu needs a behind view. Opening it from the right means a leftward swipe
		// past the last page reveals it.
		setBehindContentView(R.layout.menu_frame);
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Fully opening the menu is what ends the guide.
		getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				finishingToDo();
			}
		});
		setContentView(R.layout.guide_view);
		ViewPager viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		// The list must be filled before the adapter is set, because getCount and getItem read it.
		data = new ArrayList<GuideFragment>();
		data.add(GuideFragment.newInstance(1, R.drawable.bg_guide_1));
		data.add(GuideFragment.newInstance(2, R.drawable.bg_guide_2));
		data.add(GuideFragment.newInstance(3, R.drawable.bg_guide_3));
		data.add(GuideFragment.newInstance(4, R.drawable.bg_guide_4));
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
	}


	protected void finishingToDo() {
		finish();
	}

	private List<GuideFragment> data;

	/**
	 * Hands the ViewPager the same four fragment instances that onCreate built, looked up by
	 * position 0 to 3.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key, so the system never handles it and never finishes
		// the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 3 is the fourth and last page. The check is a fixed index, so changing the
		// number of pages means changing it here.
		if (position == 3) {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
}
