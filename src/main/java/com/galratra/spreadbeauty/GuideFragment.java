/*
 * Shows one full-page guide screen. newInstance packs the page index and the drawable id into the
 * fragment arguments, and onCreateView reads the drawable back into an ImageView made in code.
 */
package com.galratra.spreadbeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the guide: the guide image over the whole page.
 */
public class GuideFragment extends Fragment {
	private static final String ARG_INDEX = "index";
	private static final String ARG_DRAWABLE = "drawable";

	public static GuideFragment newInstance(int index, int drawableRes) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		args.putInt(ARG_DRAWABLE, drawableRes);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor and restores their
	 * arguments, which is why the values go through setArguments and not through constructor
	 * fields.
	 */
	public GuideFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Fills the page while keeping the aspect ratio and cuts off whatever overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(getArguments().getInt(ARG_DRAWABLE));
		return imageView;
	}
}
