package com.galratra.spreadbeauty.message;

import android.app.Activity;
import android.os.Bundle;

import com.galratra.spreadbeauty.BaseFragment;

/**
 * Base of the message-centre fragments. mHandler and handleMessage come from BaseFragment; the
 * host activity must implement {@link OnFragmentInteractionListener}, which receives the title
 * and the item presses as bundles.
 */
public abstract class MessageBaseFragment extends BaseFragment {

	private OnFragmentInteractionListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/** Asks the host to show this title ({action:"setTitle", title}). */
	protected void setTitle(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "setTitle");
		bundle.putString("title", title);
		onItemPressed(bundle);
	}

	/** Forwards a request bundle (it must hold "action") to the host. */
	protected void onItemPressed(Bundle bundle) {
		if (listener != null) {
			listener.onFragmentInteraction(bundle);
		}
	}
}
