package com.galratra.spreadbeauty.widget.actionbarpulltorefresh;

import android.app.Activity;

import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

/**
 * Entry point of the set-up chain:
 * ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(l).setup(layout).
 */
public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private OnRefreshListener mListener;

		private SetupWizard() {
		}

		/** Every child of the layout can be pulled; this is the only mode. */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		/** Makes the layout react to pulls and report them to the listener. */
		public void setup(PullToRefreshLayout layout) {
			layout.setOnRefreshListener(mListener);
		}
	}
}
