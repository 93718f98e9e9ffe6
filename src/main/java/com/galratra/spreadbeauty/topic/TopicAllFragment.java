/*
 * Shows a pull-to-refresh list of topics fetched page by page from a POST endpoint through Volley,
 * and caches the first page in a private file. On start, init restores any cached list and then
 * requests page 1. The pull gesture and a "reflush" broadcast also reload page 1, while scrolling
 * to the bottom or tapping the footer requests the next page. Request callbacks only store the
 * response in dataBean and post a code, and handleMessage then rebuilds or extends adapterData and
 * updates the footer, loading and empty views. Most load triggers check the shared isLoadingFlag
 * first, and mCurrPageNum with mOldPageNum lets a failed request roll the page count back.
 */
package com.galratra.spreadbeauty.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.TopicDataBaseBean;
import com.galratra.spreadbeauty.bean.TopicDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicAllFragment extends BaseFragment implements
        OnRefreshListener {

    private PullToRefreshLayout mPullToRefreshLayout = null;
    private RequestQueue mQueue;
    private ListCommonAdapter adapter;
    private ListView mListView;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    private TextView noDataView;
    private ProgressBar loadingView;
    private TopicDataBaseBean dataBean;
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private View view;
    /**
     * Set while a load is in flight; the pull, scroll, footer and broadcast triggers check it
     * before starting another request, and handleMessage clears it when a response or error
     * arrives.
     */
    private boolean isLoadingFlag = false;
    private RefrushReceiver refrushRecevier;
    /**
     * Page size sent with each request; a response with fewer rows ends paging, e.g. 13 rows gives
     * 13 < 20, so isDataEnd becomes true and the footer hides.
     */
    public static int LIMIT = 20;
    /**
     * Restored from the cache, then recomputed from each response; once true, scrolling stops
     * asking for more pages.
     */
    private boolean isDataEnd = false;
    /**
     * Mirrors setUserVisibleHint so the refresh receiver reacts only while this page is shown to
     * the user.
     */
    private boolean isVisibleToUser = false;
    /**
     * mCurrPageNum is the page being requested and mOldPageNum the last page that loaded; e.g.
     * after page 2 succeeds both are 2, a next-page request raises mCurrPageNum to 3, and a
     * failure puts it back to 2.
     */
    private int mCurrPageNum = 1;
    private int mOldPageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.topic_all_view, container, false);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.topicPullToRefreshLayout);
        // Every child of the layout reacts to the pull gesture, and pulling calls onRefreshStarted
        // on this fragment.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        IntentFilter filter = new IntentFilter("topic_refresh_broadcast");
        refrushRecevier = new RefrushReceiver();
        getActivity().registerReceiver(refrushRecevier, filter);
    }

    @Override
    public void onPause() {
        if (refrushRecevier != null) {
            getActivity().unregisterReceiver(refrushRecevier);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue means no further queued requests are dispatched once the views they
        // would update are gone.
        mQueue.stop();
        super.onDestroyView();
    }

    private void init() {
        // A new queue is made on each init, which runs from onActivityCreated.
        mQueue = Volley.newRequestQueue(getActivity());
        adapter = new ListCommonAdapter(getActivity());

        loadingView = (ProgressBar) view.findViewById(R.id.topic_loading_view);
        loadingView.setVisibility(View.GONE);
        setLoadingView(loadingView);

        noDataView = (TextView) view.findViewById(R.id.topic_nodata);
        noDataView.setVisibility(View.GONE);

        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoadingFlag) {
                    // load the next page
                    mHandler.sendEmptyMessage(1000);
                }
            }
        });

        mListView = (ListView) view.findViewById(R.id.topic_all_list);
        // The footer is added before any setAdapter call, which ListView required on older
        // platform versions.
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // onScroll records where the visible window ends, and onScrollStateChanged compares it
            // once scrolling stops; e.g. 20 rows plus the footer give 21 items, and
            // firstVisibleItem 15 with 6 visible gives 21, so the next page loads.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !isDataEnd && lastItemCount == totalItemCount
                        && !isLoadingFlag) {
                    mHandler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The footer stays hidden once the server has sent a short page.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        // With a restored cache the rows are already shown, so only the refresh bar appears;
        // isLoadingFlag is set here so the first-page handler also ends that bar. Without a cache
        // the full-screen progress shows instead.
        if (unSerializable()) {
            isLoadingFlag = true;
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        String url = ((GlobalVariable) getActivity().getApplication()).getGetTopicsAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<String, String>();

        if (((GlobalVariable) getActivity().getApplication()).isLogin()) {
            String uid = ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid();
            params.put("uid", uid);
        } else {
            params.put("uid", "");
        }

        // Always page 1: both the first load and every refresh replace the whole list.
        mCurrPageNum = 1;
        params.put("page", "" + mCurrPageNum);
        params.put("pageno", LIMIT + "");

        GsonRequest<TopicDataBaseBean> gsonRequest = new GsonRequest<TopicDataBaseBean>(getActivity(), Request.Method.POST, url, TopicDataBaseBean.class,
                new Response.Listener<TopicDataBaseBean>() {
                    @Override
                    public void onResponse(TopicDataBaseBean baseBean) {
                        TopicAllFragment.this.dataBean = baseBean;
                        // The response is kept in the field because getAdapterData reads it later,
                        // when handleMessage processes the posted code.
                        TopicAllFragment.this.isDataEnd = (dataBean.getData().size() < LIMIT);
                        // first page loaded
                        mHandler.sendEmptyMessage(2000);
                    }
                }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // first page failed
                mHandler.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);
    }

    private void addMoreData() {
        String url = ((GlobalVariable) getActivity().getApplication()).getGetTopicsAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<String, String>();

        if (((GlobalVariable) getActivity().getApplication()).isLogin()) {
            String uid = ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid();
            params.put("uid", uid);
        } else {
            params.put("uid", "");
        }
        // The last row's createtime goes with the page number, so this needs at least one row in
        // adapterData.
        params.put("lasttime", adapterData.get(adapterData.size() - 1).get("createtime") + "");

        // Raised before the request is sent; code 3001 restores it from mOldPageNum if the request
        // fails.
        mCurrPageNum++;
        params.put("page", "" + mCurrPageNum);
        params.put("pageno", LIMIT + "");

        GsonRequest<TopicDataBaseBean> gsonRequest = new GsonRequest<TopicDataBaseBean>(getActivity(), Request.Method.POST, url, TopicDataBaseBean.class,
                new Response.Listener<TopicDataBaseBean>() {
                    @Override
                    public void onResponse(TopicDataBaseBean baseBean) {
                        TopicAllFragment.this.dataBean = baseBean;
                        TopicAllFragment.this.isDataEnd = (dataBean.getData().size() < LIMIT);
                        // next page loaded
                        mHandler.sendEmptyMessage(3000);
                    }
                }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // next page failed
                mHandler.sendEmptyMessage(3001);
            }
        }, params);

        mQueue.add(gsonRequest);
    }

    /**
     * Flattens the most recent response into one map per topic, using the keys the adapter reads.
     * Images are spread over numbered keys: a topic with 3 images gets img_size 3 and item_img0,
     * item_img1, item_img2.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        for (TopicDataBean bean : dataBean.getData()) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("tid", bean.getTid());
            tempMap.put("title", bean.getTitle());
            tempMap.put("content", bean.getContent());
            tempMap.put("hospital", bean.getHospital());
            tempMap.put("pitems", bean.getPitems());
            tempMap.put("spitems", bean.getSpitems());
            tempMap.put("pnames", bean.getPnames());
            tempMap.put("spnames", bean.getSpnames());
            tempMap.put("createtime", bean.getCreatetime());
            tempMap.put("nick", bean.getNick());
            tempMap.put("avatar", bean.getAvatar());
            tempMap.put("is_verify", bean.getIs_verify());
            tempMap.put("commentcount", bean.getCommentcount());
            tempMap.put("img_size", bean.getTopicimgs().size());
            tempMap.put("isfirst", bean.getIsfirst());
            for (int i = 0; i < bean.getTopicimgs().size(); i++) {
                tempMap.put("item_img" + i, bean.getTopicimgs().get(i));
            }
            tempMap.put("thumbsupcount", bean.getThumbsupcount());
            tempMap.put("objtype", bean.getObjtype());
            tempMap.put("adurl", bean.getAdurl());
            tempMap.put("redirecturl", bean.getRedirecturl());
            tempMap.put("description", bean.getDescription());
            tempMap.put("pname",bean.getPname());
            tempMap.put("cname",bean.getCname());
            tempList.add(tempMap);
        }
        return tempList;
    }

    /**
     * Reloads the list, or updates the counters of one topic, when "topic_refresh_broadcast"
     * arrives.
     */
    class RefrushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isVisibleToUser) {
                // Removing the sticky broadcast keeps a later registration in onResume from
                // getting the same intent again.
                getActivity().removeStickyBroadcast(intent);

                if (intent.hasExtra("reflush")) {
                    // As with a pull, a load already running is left to finish alone.
                    if (!isLoadingFlag) {
                        isLoadingFlag = true;
                        mPullToRefreshLayout.setRefreshing(true);
                        getDataFromServer();
                    }
                } else {
                    // Every row with the matching tid is updated in place. "comment" adds 1, and
                    // "prise" adds its int extra (0 if it is absent); e.g. a thumbsupcount of 5
                    // and a prise of 1 give 6. Values are parsed through toString, so both string
                    // and numeric entries work.
                    String tid = intent.getStringExtra("tid");
                    for (HashMap<String, Object> item : adapterData) {
                        if (tid.equals(item.get("tid"))) {
                            if (intent.hasExtra("comment")) {
                                item.put("commentcount", Integer.parseInt(item.get("commentcount").toString()) + 1);
                            }
                            if (intent.hasExtra("prise")) {
                                item.put("thumbsupcount", Integer.parseInt(item.get("thumbsupcount").toString()) + intent.getIntExtra("prise", 0));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * If a load is already running, the pull indicator is closed at once and no second request
     * starts.
     */
    @Override
    public void onRefreshStarted(View view) {
        if (isLoadingFlag) {
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            isLoadingFlag = true;
            getDataFromServer();
        }
    }

    /**
     * Writes isDataEnd, then the adapter's list, then a trailing true. unSerializable must read
     * these in the same order. Any failure is printed and returns false.
     */
    private boolean serializable() {
        try (FileOutputStream fos = getActivity().openFileOutput("topic_all.cac",
                    Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(
                    fos)) {

            os.writeBoolean(isDataEnd);
            os.writeObject(adapter.getData());
            os.writeBoolean(true);
            os.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the three values in write order and drops the trailing boolean. On any exception
     * isDataEnd is reset to false and false is returned, so init falls back to the full-screen
     * loading view.
     */
    private boolean unSerializable() {
        try (FileInputStream fis = getActivity().openFileInput("topic_all.cac");
             ObjectInputStream oin = new ObjectInputStream(fis)) {

            isDataEnd = oin.readBoolean();
            adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
            oin.readBoolean();

            adapter.setData(adapterData);
            mListView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            isDataEnd = false;
            return false;
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The new first page replaces adapterData, so pages appended earlier are dropped. The
            // cache is rewritten only when the page is non-empty; an empty page shows the no-data
            // text and keeps the old cache file.
            case 2000: // first page loaded
                loadingView.setVisibility(View.GONE);
                mOldPageNum = mCurrPageNum;

                if (isLoadingFlag) {
                    mPullToRefreshLayout.setRefreshComplete();
                    isLoadingFlag = false;
                }

                adapterData = getAdapterData();
                adapter.setData(adapterData);
                mListView.setAdapter(adapter);

                if (adapterData.size() != 0) {
                    serializable();
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                break;
            // Appends the new rows to the existing list. mOldPageNum advances only here and in
            // 2000, once a page has loaded.
            case 3000: // next page loaded
                mOldPageNum = mCurrPageNum;

                mFooterViewProgress.setVisibility(View.GONE);
                mFooterViewText.setEnabled(true);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                isLoadingFlag = false;
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                adapterData.addAll(getAdapterData());

                adapter.setData(adapterData);
                adapter.notifyDataSetChanged();

                break;
            // The list and cache stay as they were; only the page count and the loading indicators
            // are reset.
            case 2001: // first page failed
                loadingView.setVisibility(View.GONE);
                mCurrPageNum = mOldPageNum;
                if (isLoadingFlag) {
                    mPullToRefreshLayout.setRefreshComplete();
                    isLoadingFlag = false;
                }
                break;
            case 3001: // next page failed
                mCurrPageNum = mOldPageNum;

                mFooterViewProgress.setVisibility(View.GONE);
                mFooterViewText.setEnabled(true);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                isLoadingFlag = false;
                break;
            // Each case matches a code this class sends through mHandler. Here isLoadingFlag is
            // set and the footer is disabled before the request, so a second tap or scroll cannot
            // start another request.
            case 1000: // load the next page
                isLoadingFlag = true;
                mFooterViewProgress.setVisibility(View.VISIBLE);
                mFooterViewText.setEnabled(false);
                mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                addMoreData();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }
}
