/*
 * Shows the text of one notice: newInstance puts the content into the arguments bundle, onCreate
 * copies it to mContent, and onViewCreated asks the host for the title and fills notice_content.
 */
package com.galratra.spreadbeauty.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;

/**
 * 公告详情: shows the content of one notice.
 */
public class NoticeDetailFragment extends MessageBaseFragment {
	private static final String ARG_CONTENT = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mContent;

	public static NoticeDetailFragment newInstance(String content, String param2) {
		NoticeDetailFragment fragment = new NoticeDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CONTENT, content);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public NoticeDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, as when the public constructor is used alone, mContent stays null and
		// the view shows empty text.
		if (getArguments() != null) {
			mContent = getArguments().getString(ARG_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notice_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Because this runs each time the view is created, the title is requested again when the
		// fragment returns from the back stack.
		setTitle("公告详情");
		TextView notice_content = (TextView) view.findViewById(R.id.notice_content);
		notice_content.setText(mContent == null ? "" : mContent);
	}
}
