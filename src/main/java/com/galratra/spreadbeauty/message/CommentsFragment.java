/*
 * Lists comment messages of one kind, picked by the type argument: "other" loads comments
 * addressed to the user, "my" loads the user's own, each in its own CommentAdapter. Requests go
 * through APIs with mHandler, and results come back as message codes to handleMessage, which
 * replaces the list on a first-page success and appends on a load-more success. isLoadingFlag is
 * set before a request and cleared by its success or failure code, gating pull-to-refresh, the
 * scroll-to-end trigger and the footer button while it is pending. isDataEnd, set when a page
 * returns fewer than LIMIT rows, hides the footer and stops automatic paging.
 */
package com.galratra.spreadbeauty.message;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CommentDataBean;
import com.galratra.spreadbeauty.bean.CommentsBean;
import com.galratra.spreadbeauty.widget.ViewpagerListView;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentsFragment extends MessageBaseFragment implements OnRefreshListener{
    // the fragment initialization parameters
    private static final String PARAM_TYPE = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    public static final int NOTICE_DETAIL = 3;//消息详情
    
    /**
     *  数据分页显示的大小
     */
	public static int LIMIT = 20;
	
    /**
     * "other" or "my" from the newInstance arguments; onViewCreated and onActivityCreated call
     * equals on it, so the fragment needs those arguments before its view is created.
     */
    private String mType;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    
    private ViewpagerListView mListView;
    /**
     * Each holds only the most recently received page, not the whole list; the load-more requests
     * take the createtime of its last row as the lasttime cursor.
     */
    private ArrayList<CommentDataBean> adapterDataOther;
    private ArrayList<CommentDataBean> adapterDataMy;
    private CommentAdapter adapterOther;
    private CommentAdapter adapterMy;
    private CommentsBean dataBean;
    /**
     * True from the moment a request is started until its SUCC or FAIL message arrives; every
     * paging and refresh trigger checks it first.
     */
    private boolean isLoadingFlag;
    /**
     * Set when a page comes back shorter than LIMIT; the scroll trigger and the footer visibility
     * both read it.
     */
    private boolean isDataEnd;
    private LinearLayout mFooterView;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    private RelativeLayout mFooterViewLayout;
    private PullToRefreshLayout mPullToRefreshLayout;
    
    private TextView tv_my_comment,tv_reply_me;//我的评论、回复我的
    private View loadingViewLayer;//加载层
    private View noDataView;//无数据显示的View
    
	private TextView tv_tip_message;	//空页面提示文字

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 list type, "other" or "my".
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommentsFragment.
     */
    public static CommentsFragment newInstance(String param1, String param2) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TYPE, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays null.
        if (getArguments() != null) {
            mType = getArguments().getString(PARAM_TYPE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	setTitle("评论");
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.message_comment_PullToRefreshLayout);
        // Every child is pullable, and a pull calls onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(getActivity())
        .allChildrenArePullable()
        .listener(this)
        .setup(mPullToRefreshLayout);
        
        loadingViewLayer = view.findViewById(R.id.loading_layer);
        loadingViewLayer.setVisibility(View.GONE);
		noDataView = view.findViewById(R.id.nodata_layer);
		//绑定资源
		tv_tip_message = (TextView) view.findViewById(R.id.tv_tip_message);
		// The empty-state tip follows the type; the second check uses endsWith, so any type ending
		// in "my" gets the third tip.
		if (mType.equals("other")) {
			tv_tip_message.setText(R.string.notice_empty_tip_2);
		}
		if (mType.endsWith("my")) {
			tv_tip_message.setText(R.string.notice_empty_tip_3);
		}
        noDataView.setVisibility(View.GONE);
        
		adapterOther = new CommentAdapter(getActivity());
		adapterMy = new CommentAdapter(getActivity());	
	
		mFooterView = (LinearLayout) LayoutInflater
				.from(getActivity())
				.inflate(R.layout.pull_to_refresh_footer, null);
	
		
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// Hidden until the first onScroll call shows it unless isDataEnd is already set.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		
		// ---------点击
		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					// This message starts a load-more. The loading flag blocks a second request while one
					// is pending.
					mHandler.sendEmptyMessage(Constants.WHAT_ADD_MORE_DATA);
				}
			}
		});
		//ListView
        mListView = (ViewpagerListView) view.findViewById(R.id.message_comment_list);
		// The footer is added while no adapter is attached; the adapter is set only when the first
		// page arrives.
		mListView.addFooterView(mFooterView);
        
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Updated by onScroll and read by onScrollStateChanged, so paging fires only when
			// scrolling stops at the end.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Reaching the end means the last visible index equals the total, footer
					// included: 20 rows plus the footer give a total of 21, and first visible 16
					// with 5 visible gives 21, so a load-more is queued once scrolling goes idle.
					if (!isDataEnd && lastItemCount == totalItemCount
							&& !isLoadingFlag) {
						mHandler.sendEmptyMessage(Constants.WHAT_ADD_MORE_DATA);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// Kept hidden until a first-page success calls the matching update method.
		mListView.setVisibility(View.GONE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	//加载数据
    	isLoadingFlag = true;
        loadingViewLayer.setVisibility(View.VISIBLE);
    	// The loading layer and flag stay up until this request's SUCC or FAIL code clears them.
    	if (mType.equals("other")) {			
    		getReplyComment();
    	}
		if (mType.endsWith("my")) {
			getMyComment();
		}
    }
    private void getReplyComment() {
    	// -----------调用接口---------//
    	// 初始化参数列表
    	Map<String, String> params = new HashMap<String, String>();
    	// The uid comes from the logged-in user's data held by the application object.
    	params.put("uid", ((GlobalVariable) getActivity()
				.getApplication()).getLoginData().getUser_info().getUid());
    	// LIMIT is sent under "pageno" and is also the size below which a page counts as the last
    	// one.
    	params.put("pageno", ""+LIMIT);
    	APIs.getInstance(getActivity()).getGetOtherCommentsAPI(mHandler, params);
    }
	private void addMoreReplyComment() {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", ((GlobalVariable) getActivity()
				.getApplication()).getLoginData().getUser_info().getUid());
    	params.put("pageno", ""+LIMIT);
    	// Paging is by time: the createtime of the last row in the previous page is sent as
    	// lasttime for the next page.
    	params.put("lasttime", ""+adapterDataOther.get(adapterDataOther.size()-1).getCreatetime());
    	APIs.getInstance(getActivity()).getGetOtherCommentsAPI(mHandler, params);
	}
	private void getMyComment() {
    	// 初始化参数列表
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", ((GlobalVariable) getActivity()
				.getApplication()).getLoginData().getUser_info().getUid());
    	params.put("pageno", ""+LIMIT);
    	APIs.getInstance(getActivity()).getGetMyCommentsAPI(mHandler, params);
    }
	private void addMoreMyComment() {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", ((GlobalVariable) getActivity()
				.getApplication()).getLoginData().getUser_info().getUid());
    	params.put("pageno", ""+LIMIT);
    	params.put("lasttime", ""+adapterDataMy.get(adapterDataMy.size()-1).getCreatetime());
    	APIs.getInstance(getActivity()).getGetMyCommentsAPI(mHandler, params);
	}
	@Override
	public void onRefreshStarted(View view) {
		flushListData();
	}
	
	private void flushListData() {
		// A request is already pending, so the pull only closes the refresh indicator and the
		// pending request goes on.
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			isLoadingFlag = true;
			if (mType.equals("other")) {				
				getReplyComment();
			}
			// Unlike onActivityCreated, this uses equals, so only the exact type "my" reloads the
			// user's own comments.
			if (mType.equals("my")) {
				getMyComment();
			}
		}
	}
    
	@Override
	public boolean handleMessage(Message msg) {
		// Paired codes per request: the GET_MORE_..._SUCC codes append a page, the first-page
		// SUCC codes replace it. The FAIL codes only reset loading state and leave the data alone.
		switch (msg.what) {
		case Constants.WHAT_GET_MORE_OTHER_COMMENT_LIST_FAIL:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		//addMoreReplyComment
		case Constants.WHAT_GET_MORE_OTHER_COMMENT_LIST_SUCC:
			dataBean = (CommentsBean) msg.obj;
			// A null response or a null list counts as an empty page, which also marks the data as
			// ended.
			if (dataBean == null || dataBean.getOthercomments() == null) {
				adapterDataOther = new ArrayList<CommentDataBean>();
			} else {
				adapterDataOther = dataBean.getOthercomments();
			}
			isLoadingFlag = false;
			// For example, a full page of 20 keeps paging on, while a page of 7 sets isDataEnd and
			// hides the footer.
			isDataEnd = adapterDataOther.size() < LIMIT ? true
					: false;
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			// Appends into the list the adapter holds by reference, the one set by
			// updateOtherListUI, so the full list grows there while adapterDataOther keeps only
			// the new page.
			adapterOther.getData().addAll(adapterDataOther);
			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			adapterOther.notifyDataSetChanged();
			break;
		// A failed first load clears the loading layer and refresh indicator but leaves the
		// current list as it was; if nothing was loaded before, the list and empty view both stay
		// hidden.
		case Constants.WHAT_GET_OTHER_COMMENT_LIST_FAIL:
			loadingViewLayer.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshComplete();
			isLoadingFlag = false;
			break;
		//getReplyComment
		case Constants.WHAT_GET_OTHER_COMMENT_LIST_SUCC:
			// The loading layer and refresh indicator are cleared before the data is read, so they
			// go away even when the page is empty.
			loadingViewLayer.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshComplete();
			dataBean = (CommentsBean) msg.obj;
			if (dataBean == null || dataBean.getOthercomments() == null) {
				adapterDataOther = new ArrayList<CommentDataBean>();
			} else {				
				adapterDataOther = dataBean.getOthercomments();
			}
			isLoadingFlag = false;
			isDataEnd = adapterDataOther.size() < LIMIT ? true
					: false;
			// A first-page success replaces the whole list through setData instead of appending.
			updateOtherListUI();
			break;
		case Constants.WHAT_GET_MORE_MY_COMMENT_LIST_FAIL:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		//addMoreMyComment
		case Constants.WHAT_GET_MORE_MY_COMMENT_LIST_SUCC:
			dataBean = (CommentsBean) msg.obj;
			if (dataBean == null || dataBean.getMycomments() == null) {
				adapterDataMy = new ArrayList<CommentDataBean>();
			} else {
				adapterDataMy = dataBean.getMycomments();
			}
			isLoadingFlag = false;
			isDataEnd = adapterDataMy.size() < LIMIT ? true
					: false;
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			// Same append-by-reference as the other list: adapterMy's list grows, adapterDataMy
			// holds only this page.
			adapterMy.getData().addAll(adapterDataMy);
			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			adapterMy.notifyDataSetChanged();
			break;
		case Constants.WHAT_GET_MY_COMMENT_LIST_FAIL:
			loadingViewLayer.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshComplete();
			isLoadingFlag = false;
			break;
		//getMyComment
		case Constants.WHAT_GET_MY_COMMENT_LIST_SUCC:
			loadingViewLayer.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshComplete();
			dataBean = (CommentsBean) msg.obj;
			if (dataBean == null || dataBean.getMycomments() == null) {
				adapterDataMy = new ArrayList<CommentDataBean>();
			} else {				
				adapterDataMy = dataBean.getMycomments();
			}
			isLoadingFlag = false;
			isDataEnd = adapterDataMy.size() < LIMIT ? true
					: false;
			
			updateMyListUI();
			break;
		//加载更多
		case Constants.WHAT_ADD_MORE_DATA:
			// Runs for both the footer tap and the scroll trigger; the flag is set here, then the
			// footer shows progress and is disabled until a MORE SUCC or FAIL code arrives.
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_refreshing_label);
			if (mType.equals("other")) {				
				addMoreReplyComment();
			}
			if (mType.equals("my")) {
				addMoreMyComment();
			}
			break;
		default:
			break;
		}
		// After handling, the result of the base class's handler is returned.
		return super.handleMessage(msg);
	}
	private void updateOtherListUI() {
		// An empty first page shows the empty-state view, but the list itself is still made
		// visible below.
		if (adapterDataOther.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}
		adapterOther.setData(adapterDataOther, 0);
		// The adapter is attached once; later refreshes only notify it, since setData has already
		// swapped its list.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(adapterOther);
		} else {
			adapterOther.notifyDataSetChanged();
		}
		mListView.setVisibility(View.VISIBLE);
	}
	private void updateMyListUI() {
		if (adapterDataMy.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}
		adapterMy.setData(adapterDataMy, 1);
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(adapterMy);
		} else {
			adapterMy.notifyDataSetChanged();
		}
		mListView.setVisibility(View.VISIBLE);
	}
	/**
	 * 更新后刷新我的评论列表
	 * @param itemData
	 */
	public void updateMyData(CommentDataBean itemData) {
		// itemData is not read: the whole first page of my comments is reloaded, with the loading
		// layer shown until the result arrives.
		isLoadingFlag = true;
		loadingViewLayer.setVisibility(View.VISIBLE);
		getMyComment();
	}
	/**
	 * 更新后刷新评论回复我的列表
	 * @param itemData
	 */
	public void updataReplyData(CommentDataBean itemData) {
		// Same as updateMyData but for the "other" list; the flag is set without checking for a
		// pending request.
		isLoadingFlag = true;
		loadingViewLayer.setVisibility(View.VISIBLE);
		getReplyComment();
	}

}
