/*
 * Shows the message center's two entries, comments and notices, each with a red dot driven by the
 * application's stored MessageBean. After login, onActivityCreated shows a dot for each flag equal
 * to 1. A click clears that flag, saves the bean back to the application and hides the dot. It
 * then reports the visit to the server through APIs with the user's uid. After that it always
 * passes a "goto" bundle to onItemPressed, whose "which" value tells the host which screen to
 * open.
 */
package com.galratra.spreadbeauty.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.MessageBean;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple Fragment subclass. Use the
 * {@link MessageListFragment#newInstance} factory method to create an instance
 * of this fragment.
 * 
 */
public class MessageListFragment extends MessageBaseFragment implements
		View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	// 区分不同消息点击事件来源
	public static final int COMMENTS = 1;
	public static final int NOTICE = 2;

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Stays null when the user is not logged in or the application holds no bean. In that case the
	 * clicks below skip clearing the flags and calling the server.
	 */
	private MessageBean messageBean;
	private View layout_comment;
	private View layout_notice;
	private View tv_comment_red_point;
	private View tv_notice_red_point;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MessageListFragment.
	 */
	public static MessageListFragment newInstance(String param1, String param2) {
		// Both strings go into the arguments bundle, which survives fragment re-creation, and
		// onCreate reads them back.
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MessageListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_message_list, container,
				false);
	}

	/**
	 * 初始化 layout_comment 和 layout_notice
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle("消息中心");

		layout_comment = view.findViewById(R.id.layout_comment);
		layout_comment.setOnClickListener(this);

		layout_notice = view.findViewById(R.id.layout_notice);
		layout_notice.setOnClickListener(this);

		tv_comment_red_point = view.findViewById(R.id.tv_comment_red_point);
		// Both dots start hidden. onActivityCreated, which runs after this method, shows them when
		// the stored flags call for it.
		tv_comment_red_point.setVisibility(View.GONE);// 初始化 comment
														// 右侧红点为不显示状态

		tv_notice_red_point = view.findViewById(R.id.tv_notice_red_point);
		tv_notice_red_point.setVisibility(View.GONE);// 初始化 notice
														// 右侧红点为不显示状态
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//判断用户是否已经登陆后，设置notice和commnet的红点提示
		if (((GlobalVariable) getActivity().getApplication()).getLoginData()
				.isLogin() == true) {
			messageBean = ((GlobalVariable) getActivity().getApplication())
					.getMessageBean();

			if (messageBean != null) {
				// Only a flag of exactly 1 shows a dot; 0 or any other value hides it.
				if (messageBean.getHasnotice() == 1) {
					tv_notice_red_point.setVisibility(View.VISIBLE);
				} else {
					tv_notice_red_point.setVisibility(View.GONE);
				}

				if (messageBean.getHascomment() == 1) {
					tv_comment_red_point.setVisibility(View.VISIBLE);
				} else {
					tv_comment_red_point.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * 点击事件： layout_comment 和 layout_notice 进入评论页面和进入公告页面
	 * 
	 * 进入页面时 -- 红色提示不可见
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_comment:
			// Clearing happens only while the flag is 1, so a later visit with the flag at 0 sends
			// no request. Navigation below runs in either case.
			if (messageBean != null && messageBean.getHascomment() == 1) {
				//设置红色提示点不可见，并更新本地存储的 用户的消息 数据即：messageBean
				messageBean.setHascomment(0);
				((GlobalVariable) getActivity().getApplication())
						.setMessageBean(messageBean);
				tv_comment_red_point.setVisibility(View.GONE);

				//通知后台已经进入评论界面
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"uid",
						((GlobalVariable) getActivity().getApplication())
								.getLoginData().getUser_info().getUid());
				APIs.getInstance(getActivity()).getEntercommentsAPI(mHandler,
						params);
			}
			Bundle bundle = new Bundle();
			bundle.putString("action", "goto");
			bundle.putInt("which", COMMENTS);
			// Matches what MessageCenterActivity.onFragmentInteraction reads: "action" set to
			// "goto" with "which" set to COMMENTS opens the comment activity.
			onItemPressed(bundle);

			break;
		case R.id.layout_notice:
			if (messageBean != null && messageBean.getHasnotice() == 1) {
				//设置红色提示点不可见，并更新本地存储的 用户的消息 数据即：messageBean
				messageBean.setHasnotice(0);
				((GlobalVariable) getActivity().getApplication())
						.setMessageBean(messageBean);
				tv_notice_red_point.setVisibility(View.GONE);

				//通知后台进已经进入公告列表页面
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"uid",
						((GlobalVariable) getActivity().getApplication())
								.getLoginData().getUser_info().getUid());
				APIs.getInstance(getActivity()).getEnternoticeAPI(mHandler,
						params);
			}
			Bundle noticeBundle = new Bundle();
			noticeBundle.putString("action", "goto");
			noticeBundle.putInt("which", NOTICE);
			// With NOTICE, the host starts a new MessageCenterActivity that shows the notice list.
			onItemPressed(noticeBundle);

			break;
		}
	}

}
