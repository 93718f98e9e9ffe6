package com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners;

import android.view.View;

/**
 * Called when a pull on a PullToRefreshLayout starts a refresh.
 */
public interface OnRefreshListener {
	/**
	 * @param view the view that was pulled (the layout's list when it has one)
	 */
	void onRefreshStarted(View view);
}
