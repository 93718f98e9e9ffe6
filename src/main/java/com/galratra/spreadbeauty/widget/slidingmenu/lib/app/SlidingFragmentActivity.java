package com.galratra.spreadbeauty.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content view is placed inside a SlidingMenu. The behind view is set
 * with setBehindContentView; the menu itself is reached through getSlidingMenu.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	/** True once the SlidingMenu is the window's content view. */
	private boolean mAttached = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Sets the view shown behind the content when the menu opens. */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		attachSlidingMenu();
		mSlidingMenu.setContent(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		attachSlidingMenu();
		mSlidingMenu.setContent(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attachSlidingMenu();
		mSlidingMenu.setContent(view, params);
	}

	private void attachSlidingMenu() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu);
		}
	}
}
