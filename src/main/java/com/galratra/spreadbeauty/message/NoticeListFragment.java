/*
 * Shows the user's notices in a ListView. One page loads on start, a pull reloads it, and further
 * pages are appended when the list is scrolled to its end or the footer text is tapped. Each
 * request goes to APIs.getNoticeListAPI together with mHandler, and handleMessage turns the result
 * messages into view changes. isLoadingFlag is checked before a new request starts, and isDataEnd,
 * set when a page holds fewer than LIMIT items, hides the footer and stops scroll-triggered loads.
 * A load-more request is keyed by the createtime of the last item in adapterData.
 */
package com.galratra.spreadbeauty.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.NoticeListBean;
import com.galratra.spreadbeauty.bean.NoticeListItemBean;
import com.galratra.spreadbeauty.mine.FeedbackActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment showing the user's notice list. Use the {@link NoticeListFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class NoticeListFragment extends MessageBaseFragment implements OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Passed as the "which" value in the bundle given to onItemPressed when a type 1 notice is
     * tapped.
     */
    public static final int NOTICE_DETAIL = 3;
    // 每页显示数
    public static int LIMIT = 20;
    private OnFragmentInteractionListener mListener;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    /**
     * True from the moment a request is started until its success or failure message is handled;
     * the refresh, scroll and footer paths check it before starting a request.
     */
    private boolean isLoadingFlag;
    /**
     * True once a page returns fewer than LIMIT items, e.g. 13 items against a LIMIT of 20. It
     * starts true in onActivityCreated, so nothing asks for more before the first page arrives.
     */
    private boolean isDataEnd;
    private NoticeAdapter adapter;
    // 无数据时显示的UI控件
    private View noDataView;
    private TextView tv_tip_message;
    // loading显示层
    private View loadingViewLayer;
    private NoticeListBean dataBean;
    /**
     * Holds only the items of the most recent response, not the whole list; addMoreNoticeList
     * reads its last item's createtime as the paging cursor.
     */
    private ArrayList<NoticeListItemBean> adapterData;
    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     * 
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticeListFragment.
     */
    public static NoticeListFragment newInstance(String param1, String param2) {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NoticeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("通知");
        mPullToRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.message_notice_PullToRefreshLayout);
        // Every child of the layout is made pullable, and pulls are reported to onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
                .setup(mPullToRefreshLayout);

        loadingViewLayer = view.findViewById(R.id.loading_layer);
        loadingViewLayer.setVisibility(View.GONE);
        noDataView = view.findViewById(R.id.nodata_layer);
        tv_tip_message = (TextView) view.findViewById(R.id.tv_tip_message);
        noDataView.setVisibility(View.GONE);
        adapter = new NoticeAdapter(getActivity());
        // The footer is inflated without a parent because addFooterView attaches it to the list
        // below; its inner layout stays hidden until onScroll or a load-more result shows it.
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        // Tapping the footer text asks the handler for the next page unless a request is pending;
        // the text is also disabled while WHAT_ADD_MORE_DATA is served.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadingFlag) {
                    mHandler.sendEmptyMessage(Constants.WHAT_ADD_MORE_DATA);
                }
            }
        });
        mListView = (ListView) view.findViewById(R.id.message_notice_list);
        // The footer is added before updateUI calls setAdapter, so the list counts it as its last
        // row and totalItemCount includes it.
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Scroll positions saved by onScroll for onScrollStateChanged, which receives only the
            // new state.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isDataEnd) {
                        // The end has been reached when first plus visible equals total, e.g.
                        // first 15, visible 6 and total 21 (20 notices plus the footer), so the
                        // next page is asked for once scrolling stops there.
                        if (lastItemCount == totalItemCount) {
                            if (!isLoadingFlag) {
                                mHandler.sendEmptyMessage(Constants.WHAT_ADD_MORE_DATA);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = visibleItemCount + firstVisibleItem;
                this.totalItemCount = totalItemCount;
            }
        });
        // The list stays hidden until updateUI shows it with the first result; the loading layer
        // covers that wait.
        mListView.setVisibility(View.GONE);
        // listview的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id < 0) {// the footer row
                    return;
                }
                // Only type 1 and type 22 rows react to a tap; other types do nothing. The
                // position indexes adapter.getData() directly because the list has no header rows.
                if (adapter.getData().get(position).getType() == 1) {
                    // 跳转至通知详情页面
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "goto");
                    bundle.putInt("which", NOTICE_DETAIL);
                    bundle.putString("content", adapter.getData().get(position).getContent());
                    // Type 1 passes the notice content to onItemPressed with action "goto" and
                    // which NOTICE_DETAIL, leaving the navigation to that method.
                    NoticeListFragment.this.onItemPressed(bundle);

                } else if (adapter.getData().get(position).getType() == 22) {
                    // 跳转至意见反馈页面
                    if (((GlobalVariable)getActivity().getApplication()).isLogin()) {
                        Intent intent = new Intent(getActivity(),
                                FeedbackActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marking a load in progress and the data as ended before the first request keeps the
        // refresh, scroll and footer paths from starting another request until the first page is
        // handled.
        isLoadingFlag = true;
        isDataEnd = true;
        // 显示loading层
        loadingViewLayer.setVisibility(View.VISIBLE);
        getNoticeList();
    }

    /**
     * Requests the first page with the logged-in user's uid and LIMIT sent under the key "pageno";
     * no lasttime is sent, so the newest notices come first in the paging.
     */
    private void getNoticeList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", ((GlobalVariable)getActivity().getApplication()).getLoginData()
                .getUser_info().getUid());
        params.put("pageno", LIMIT + "");
        APIs.getInstance(this.getActivity()).getNoticeListAPI(mHandler, params);
    }

    /**
     * Requests the page after the shown ones, passing the createtime of adapterData's last item as
     * lasttime; adapterData must hold at least one item, since an empty list makes size() - 1
     * equal -1.
     */
    private void addMoreNoticeList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", ((GlobalVariable)getActivity().getApplication()).getLoginData()
                .getUser_info().getUid());
        params.put("pageno", LIMIT + "");
        params.put("lasttime", adapterData.get(adapterData.size() - 1).getCreatetime() + "");
        APIs.getInstance(this.getActivity()).getNoticeListAPI(mHandler, params);
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull during a pending request only ends the refresh indicator; otherwise it refetches
        // the first page, which replaces the list through updateUI.
        if (isLoadingFlag) {
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            isLoadingFlag = true;
            getNoticeList();
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case Constants.WHAT_ADD_MORE_DATA:// 加载添加的数据
                // Shows the footer spinner and disables the footer text so it can't be tapped
                // again, then sends the request.
                isLoadingFlag = true;
                mFooterViewProgress.setVisibility(View.VISIBLE);
                mFooterViewText.setEnabled(false);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                addMoreNoticeList();
                break;
            case Constants.WHAT_GET_MORE_NOTICE_LIST_FAIL:// 加载添加的数据结束
                // A failed page keeps the shown items and re-enables the footer text so the user
                // can retry by tapping it.
                mFooterViewProgress.setVisibility(View.GONE);
                mFooterViewText.setEnabled(true);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                isLoadingFlag = false;
                break;
            // A load-more response appends to the shown list; the first-page result replaces it.
            case Constants.WHAT_GET_MORE_NOTICE_LIST_SUCC:// 加载更多完毕后
                dataBean = (NoticeListBean)msg.obj;
                // A null body is treated as an empty page, which ends paging because 0 is below
                // LIMIT.
                if (dataBean != null) {
                    adapterData = dataBean.getNotice();
                } else {
                    adapterData = new ArrayList<NoticeListItemBean>();
                }
                isLoadingFlag = false;
                // 判断是否有更多数据
                isDataEnd = adapterData.size() < LIMIT;
                mFooterViewProgress.setVisibility(View.GONE);
                mFooterViewText.setEnabled(true);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                // The new page is added to the adapter's own list, so the rows already shown stay
                // in place.
                adapter.getData().addAll(adapterData);
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case Constants.WHAT_GET_NOTICE_LIST_FAIL:// 获取API时出错
                // A failed first page hides the loading layer and ends the refresh but leaves
                // isDataEnd and the shown list as they were; after a failed initial load the list
                // stays hidden, so a pull is the way to retry.
                loadingViewLayer.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingFlag = false;
                break;
            case Constants.WHAT_GET_NOTICE_LIST_SUCC:// 获取数据完毕
                loadingViewLayer.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                dataBean = (NoticeListBean)msg.obj;
                // Same null handling as the load-more case; here a page of exactly LIMIT items
                // keeps paging open.
                if (dataBean != null) {
                    adapterData = dataBean.getNotice();
                } else {
                    adapterData = new ArrayList<NoticeListItemBean>();
                }
                isLoadingFlag = false;
                // 判断是否有更多数据
                isDataEnd = adapterData.size() < LIMIT;
                updateUI();
                break;
        }
        // The base class also receives every message after this switch, including the ones handled
        // here.
        return super.handleMessage(msg);
    }

    /**
     * 更新显示数据的UI控件
     */
    private void updateUI() {
        // An empty result shows the no-data layer in place of rows.
        if (adapterData.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        adapter.setData(adapterData);
        // The adapter is attached on the first result only; later results, such as a refresh,
        // reuse it and just notify it.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.VISIBLE);
    }
}
