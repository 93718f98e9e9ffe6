/*
 * Shows the home screen: a pull-to-refresh list of cases under a header that holds a looping
 * banner pager, up to three fixed ad images, a notice-board flipper and shortcut buttons. init
 * builds the header, tries to restore the last result from a private cache file, and then always
 * asks APIs for fresh data, passing mHandler. handleMessage dispatches the replies by code: 2000
 * rebuilds everything through initView and then requests the notice board, 2500 fills the flipper,
 * and 3000 advances the banner and schedules itself again. Non-empty results are written back to
 * the cache in the fixed order that unSerializable reads. A broadcast receiver, registered from
 * onResume to onPause, patches list counts or triggers a reload while the page is visible.
 */
package com.galratra.spreadbeauty.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.AdBean;
import com.galratra.spreadbeauty.bean.CaseListDataBean;
import com.galratra.spreadbeauty.bean.HomeAdBean;
import com.galratra.spreadbeauty.bean.IndexDataBean;
import com.galratra.spreadbeauty.bean.NoticeBoardBaseBean;
import com.galratra.spreadbeauty.bean.NoticeBoardBean;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;
import com.galratra.spreadbeauty.widget.ViewpagerListView;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;
import com.galratra.spreadbeauty.widget.loopingviewpager.LoopViewPager;
import com.galratra.spreadbeauty.widget.viewpageindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IndexFragment extends BaseFragment implements OnRefreshListener {

    private View view;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ViewpagerListView mListView;

    private LinearLayout mHeaderView;
    private LoopViewPager ad_bannerVP;
    private CirclePageIndicator ad_bannerCPI;
    private RelativeLayout ad_banner_layout;
    private RelativeLayout discount_line_bt;
    private RelativeLayout all_project_bt;
    private RelativeLayout hospital_bt;

    private View ad_fix_empty_view;
    private LinearLayout ad_fix_layout;
    private TextView ad_fix_0;
    private TextView ad_fix_1;
    private TextView ad_fix_2;
    private LinearLayout notice_board_layout;
    private ViewFlipper notice_board_flipper;

    private TextView noDataView;
    private ProgressBar loadingView;

    /**
     * One map per case row, built by getAdapterData or read from the cache; RefrushReceiver edits
     * the "tid", "commentcount" and "thumbsupcount" entries in place.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private ListCommonAdapter adapter;

    private List<AdBean> adAdapterData = new ArrayList<AdBean>();
    private AdAdapter adAdapter;
    /**
     * Delay in milliseconds between automatic banner advances; it is used both by the touch
     * listener and by the 3000 message loop.
     */
    private int ad_bannerChangeTime = 3000;

    /**
     * Fixed-ad entries. The click listeners read this field when the click happens rather than
     * capturing it, so a later load that replaces it changes where existing listeners go.
     */
    private List<HomeAdBean> homeAdData = new ArrayList<HomeAdBean>();
    private List<NoticeBoardBean> notice_board_list = new ArrayList<NoticeBoardBean>();
    /**
     * Last IndexDataBean received in a 2000 or 2002 message; initView and getAdapterData both read
     * it, so it must be set before either is called.
     */
    private IndexDataBean dataBean;
    private MessageDialog messageDialog;

    private RequestQueue mQueue;
    /**
     * Mirrors the pager visibility hint; RefrushReceiver ignores broadcasts while this is false.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set when a pull-to-refresh request starts and cleared only by messages 2000 and 2001, so a
     * second pull while a request is pending just closes the indicator.
     */
    private boolean isLoadingFlag = false;

    private LinearLayout more_project_btn;
    private RefrushReceiver refrushReceiver;

    /**
     * Handles "topic_refresh_broadcast". An intent with the "reflush" extra reloads the index data
     * with the true flag; any other intent is matched by its "tid" against the rows, and its
     * "comment" and "prise" extras adjust the counts shown.
     */
    class RefrushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isVisibleToUser) {
                // The intent is treated as sticky and removed, so that registering the receiver
                // again in the next onResume does not deliver the same update twice.
                IndexFragment.this.getActivity().removeStickyBroadcast(intent);
                if (intent.hasExtra("reflush")) {
                    APIs.getInstance(getActivity()).getIndexData(mHandler, true);
                } else {
                    String tid = intent.getStringExtra("tid");
                    // Every row with a matching tid is updated, not just the first, and the
                    // numbers are parsed from their string form so values of any numeric type are
                    // accepted.
                    for (HashMap<String, Object> item : adapterData) {
                        if (tid.equals(item.get("tid"))) {
                            if (intent.hasExtra("comment")) {
                                item.put("commentcount", Integer.parseInt(item.get("commentcount").toString()) + 1);
                            }
                            if (intent.hasExtra("prise")) {
                                // The "prise" extra is added as given, so it can raise or lower
                                // the count: a row at 5 with prise -1 becomes 4, and a missing
                                // extra adds 0.
                                item.put("thumbsupcount", Integer.parseInt(item.get("thumbsupcount").toString()) + intent.getIntExtra("prise", 0));
                            }
                        }
                    }
                    // Called even when no row matched, which simply redraws the unchanged list.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.index_main_view, container, false);
        // The pull-to-refresh layout reports pulls to this fragment through onRefreshStarted, and
        // every child view can start a pull.
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.indexPullToRefreshLayout);
        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it needs both the inflated view and
        // the host activity.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so broadcasts only arrive while
        // the fragment is resumed; a new receiver object is created every time.
        IntentFilter filter = new IntentFilter("topic_refresh_broadcast");
        refrushReceiver = new RefrushReceiver();
        getActivity().registerReceiver(refrushReceiver, filter);
    }

    @Override
    public void onPause() {
        if( refrushReceiver != null )
            getActivity().unregisterReceiver(refrushReceiver);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the flag is updated here; nothing is loaded or stopped when visibility changes.
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Builds the request queue, list adapter and header views, wires the header buttons, adds the
     * header to the list, and starts the first load. The header must be added before initView sets
     * the list adapter.
     */
    private void init() {
        messageDialog = new MessageDialog( getActivity() );
        mQueue = Volley.newRequestQueue(getActivity());
        adapter = new ListCommonAdapter( getActivity() );

        mHeaderView = (LinearLayout) LayoutInflater.from( getActivity())
                .inflate( R.layout.index_main_header, null );
        ad_banner_layout = (RelativeLayout) mHeaderView.findViewById( R.id.ad_banner_layout );
        ad_bannerVP = (LoopViewPager) mHeaderView.findViewById( R.id.ad_bannerVP );
        ad_bannerVP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels the pending auto-advance, so the banner does not move while a
                // finger is on it.
                mHandler.removeMessages(3000);
                // On release a full interval is restarted. Returning false lets the pager still
                // handle the swipe.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mHandler.sendEmptyMessageDelayed(3000, ad_bannerChangeTime);
                }
                return false;
            }
        });
        ad_bannerCPI = (CirclePageIndicator) mHeaderView.findViewById(R.id.ad_bannerCPI);
        discount_line_bt = (RelativeLayout) mHeaderView.findViewById(R.id.discount_line_bt);
        discount_line_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening ReceiveMoneyActivity requires a logged-in user; otherwise the login
                // screen opens instead.
                if(((GlobalVariable) getActivity().getApplication()).isLogin()){
                    Intent it = new Intent(getActivity(), ReceiveMoneyActivity.class);
                    startActivity(it);
                }else{
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                }
            }
        });
        all_project_bt = (RelativeLayout) mHeaderView.findViewById(R.id.all_project_bt);
        all_project_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), ItemAllActivity.class);
                startActivity(it);
            }
        });
        hospital_bt = (RelativeLayout) mHeaderView.findViewById(R.id.hospital_bt);
        hospital_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), HospitalListActivity.class);
                startActivity(it);
            }
        });
        ad_fix_empty_view = mHeaderView.findViewById(R.id.ad_fix_empty_view);
        ad_fix_layout = (LinearLayout) mHeaderView.findViewById(R.id.ad_fix_layout);

        ad_fix_0 = (TextView) mHeaderView.findViewById(R.id.ad_fix_0);
        ad_fix_1 = (TextView) mHeaderView.findViewById(R.id.ad_fix_1);
        ad_fix_2 = (TextView) mHeaderView.findViewById(R.id.ad_fix_2);
        notice_board_layout = (LinearLayout) mHeaderView.findViewById( R.id.notice_board_layout );
        notice_board_flipper = (ViewFlipper) mHeaderView.findViewById( R.id.notice_board_flipper );
        more_project_btn = (LinearLayout) mHeaderView.findViewById( R.id.more_project_btn );
        more_project_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), AllCasesActivity.class);
                startActivity(it);
            }
        });

        mListView = (ViewpagerListView) view.findViewById( R.id.index_main_list);
        // Added once here; initView and unSerializable later set the adapter, and the header stays
        // above the rows.
        mListView.addHeaderView(mHeaderView);

        loadingView = (ProgressBar) view.findViewById(R.id.index_loading_view);
        loadingView.setVisibility(View.GONE);
        // The progress bar is passed to the base class as well as being shown and hidden here.
        setLoadingView(loadingView);

        noDataView = (TextView) view.findViewById(R.id.index_nodata);
        noDataView.setVisibility(View.GONE);

        // When the cache was read and shown, only the small pull-to-refresh indicator is displayed
        // during the refresh; on a first run with no cache the full progress bar is shown instead.
        // A fresh request with the false flag is made in both cases.
        if( unSerializable() ){
        	mPullToRefreshLayout.setRefreshing( true );
            APIs.getInstance(getActivity()).getIndexData( mHandler, false );
        }else{
            loadingView.setVisibility(View.VISIBLE);
            APIs.getInstance(getActivity()).getIndexData( mHandler, false );
        }
    }

    /**
     * Applies dataBean to the header and the list: the banner pager, the fixed-ad slots and the
     * case rows. When there are cases, it also writes them to the cache. It runs on every 2000
     * message.
     */
    private void initView() {
        adAdapterData = dataBean.getBanner_urls();
        // When the banner list is null or empty, this whole block is skipped and the banner keeps
        // whatever it showed before.
        if (adAdapterData != null && adAdapterData.size() > 0) {
            // The adapter is created once and reused; calling setAdapter again after setData makes
            // the pager rebuild its pages from the new list.
            if (adAdapter == null) {
                adAdapter = new AdAdapter(adAdapterData);
                ad_bannerVP.setAdapter(adAdapter);
            } else {
                adAdapter.setData(adAdapterData);
                ad_bannerVP.setAdapter(adAdapter);
            }
            ad_bannerCPI.setViewPager(ad_bannerVP);
            if (adAdapter.getCount() > 0) {
                ad_banner_layout.setVisibility(View.VISIBLE);
            } else {
                ad_banner_layout.setVisibility(View.GONE);
            }
            // Auto-advance only starts with two or more banners. The duplicate ticks this can
            // queue are dropped by the removeMessages call in the 3000 handler.
            if (1 < adAdapter.getCount()) {
                mHandler.sendEmptyMessageDelayed(3000, ad_bannerChangeTime);
            }
        }

        homeAdData = dataBean.getHomead();
        if (homeAdData != null && homeAdData.size() > 0) {
            ad_fix_layout.setVisibility(View.VISIBLE);
            // Three image slots exist. Sizes 1 and 2 hide the unused slots, size 3 fills all of
            // them, and any larger size falls to the default branch, which shows only the first
            // three entries.
            switch (homeAdData.size()) {
                case 1:
                    loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                    // Unused slots are made INVISIBLE rather than GONE, so the filled slots keep
                    // their positions; loadImage makes a slot visible again once its image
                    // arrives.
                    ad_fix_1.setVisibility(View.INVISIBLE);
                    ad_fix_2.setVisibility(View.INVISIBLE);
                    // A listener is attached only when a redirect URL exists. The check is
                    // repeated inside onClick because homeAdData may have been replaced by a
                    // shorter list before the click.
                    if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                        ad_fix_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                    gotoArea(homeAdData.get(0).getRedirecturl());
                                }

                            }
                        });
                    }
                    break;
                case 2:
                    loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                    loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                    ad_fix_2.setVisibility(View.INVISIBLE);
                    if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                        ad_fix_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                    gotoArea(homeAdData.get(0).getRedirecturl());
                                }
                            }
                        });
                    }
                    if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                        ad_fix_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                    gotoArea(homeAdData.get(1).getRedirecturl());
                                }
                            }
                        });
                    }
                    break;
                case 3:
                    loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                    loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                    loadImage(homeAdData.get(2).getAdurl(), ad_fix_2);
                    if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                        ad_fix_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                    gotoArea(homeAdData.get(0).getRedirecturl());
                                }
                            }
                        });
                    }
                    if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                        ad_fix_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                    gotoArea(homeAdData.get(1).getRedirecturl());
                                }
                            }
                        });
                    }
                    if (StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                        ad_fix_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 2 && StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                    gotoArea(homeAdData.get(2).getRedirecturl());
                                }
                            }
                        });
                    }
                    break;
                // Entries after the third are ignored.
                default:
                    loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                    loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                    loadImage(homeAdData.get(2).getAdurl(), ad_fix_2);
                    if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                        ad_fix_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                    gotoArea(homeAdData.get(0).getRedirecturl());
                                }
                            }
                        });
                    }
                    if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                        ad_fix_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                    gotoArea(homeAdData.get(1).getRedirecturl());
                                }
                            }
                        });
                    }
                    if (StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                        ad_fix_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (homeAdData != null && homeAdData.size() > 2 && StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                    gotoArea(homeAdData.get(2).getRedirecturl());
                                }
                            }
                        });
                    }
                    break;
            }
        } else {
            ad_fix_layout.setVisibility(View.GONE);
        }

        // The list is rebuilt from scratch and the adapter is set again, which also returns the
        // list to its top.
        adapterData = getAdapterData();
        adapter.setData( adapterData );
        mListView.setAdapter( adapter );

        // Only a non-empty result is cached, so an empty reply leaves the previous cache file as
        // it was.
        if (adapterData.size() != 0) {
        	serializable();
            noDataView.setVisibility(View.GONE);
        }else{
        	noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void gotoArea(String url) {
        if("shake".equals(url.split("://")[0])){
            if(((GlobalVariable) getActivity().getApplication()).isLogin()){
                Intent intent = new Intent(getActivity(), ShakeActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }else{
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }else if("daren".equals(url.split("://")[0])){
            Intent intent = new Intent(getActivity(), DarenActivity.class);
            startActivity(intent);
        }else if("return".equals(url.split("://")[0])){
            Intent intent = new Intent(getActivity(), ReturnCasesActivity.class);
            startActivity(intent);
        }else{
            Intent it = new Intent(getActivity(), HomeWebView.class);
            it.putExtra("url", Util.addUrlVersionParams(url, ((GlobalVariable) getActivity().getApplication()).getVersionCode()));
            startActivity(it);
        }
    }

    /**
     * Loads the image through the application's shared loader. The slot stays hidden or empty
     * until the callback sets the drawable as its background and makes it visible.
     */
    private void loadImage(String url, final TextView textView) {
        ((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundDrawable(imageDrawable);
            }
        });
    }

    /**
     * Rebuilds the notice-board flipper from notice_board_list. The spacer view ad_fix_empty_view
     * is hidden only when the notice board is absent and the fixed-ad row is GONE; an INVISIBLE ad
     * row still counts as present.
     */
    private void initNoticeBoardView(){
        if( notice_board_list != null && getActivity() != null && notice_board_list.size() > 0 ){
            ad_fix_empty_view.setVisibility(View.VISIBLE);
            notice_board_layout.setVisibility(View.VISIBLE);
            // Flipping is stopped and the old children removed first, so repeated 2500 messages do
            // not stack items or leave a flip cycle running.
            notice_board_flipper.stopFlipping();
            notice_board_flipper.removeAllViews();
            for( final NoticeBoardBean bean : notice_board_list ){
                TextView tv = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.index_notice_board_item, null);
                // Notices with empty content are skipped entirely. Notices with a URL open it in
                // the web view unchanged, with no version parameters added, unlike gotoArea.
                if( StringUtils.isNotEmpty( bean.getContent() ) ){
                    tv.setText( bean.getContent() );
                    if( StringUtils.isNotEmpty( bean.getUrl() ) ){
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent( getActivity(), HomeWebView.class );
                                it.putExtra( "url", bean.getUrl());
                                startActivity(it);
                            }
                        });
                    }
                    notice_board_flipper.addView(tv);
                }
            }
            notice_board_flipper.startFlipping();
        }else{
            notice_board_layout.setVisibility(View.GONE);
            if( View.GONE == ad_fix_layout.getVisibility() ){
                ad_fix_empty_view.setVisibility(View.GONE);
            }else{
                ad_fix_empty_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns each case bean into a flat map for ListCommonAdapter. The map keys are the contract
     * with that adapter and with RefrushReceiver, so renaming one means changing its readers too.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData(){
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        for (CaseListDataBean bean : dataBean.getCases()) {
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
            // Images are stored under numbered keys with their count alongside: a case with two
            // images gets "img_size" 2, "item_img0" and "item_img1".
            tempMap.put("img_size", bean.getCaseimgs().size());
            tempMap.put("isfirst", bean.getIsfirst());
            for (int i = 0; i < bean.getCaseimgs().size(); i ++) {
                tempMap.put("item_img" + i, bean.getCaseimgs().get(i));
            }
            tempMap.put("thumbsupcount", bean.getThumbsupcount());
            tempMap.put("objtype", bean.getObjtype());
            tempMap.put("adurl", bean.getAdurl());
            tempMap.put("redirecturl", bean.getRedirecturl());
            tempMap.put("description", bean.getDescription());
            tempMap.put("pname", bean.getPname());
            tempMap.put("cname", bean.getCname());
            tempList.add(tempMap);
        }
        return tempList;
    }

    /**
     * Called by the pull-to-refresh layout. It stops the banner timer before the request; when the
     * reply arrives as 2000, initView restarts the timer if there are at least two banners.
     */
    @Override
    public void onRefreshStarted(View view) {
        // A pull during a pending request is answered by closing the indicator at once, so that
        // only one refresh is in flight.
        if(isLoadingFlag){
            mPullToRefreshLayout.setRefreshComplete();
        }else{
        	isLoadingFlag = true;
            mHandler.removeMessages(3000);
            APIs.getInstance(getActivity()).getIndexData( mHandler, false );
        }
    }

    /**
     * Writes, in this fixed order: the banner list, the fixed-ad list, the case list.
     * unSerializable reads them back in the same order, so changing one order means changing the
     * other. Returns false on any error, which may leave the file empty or partly written.
     */
    private boolean serializable(){
    	boolean success = false;
    	FileOutputStream fos = null;
    	ObjectOutputStream os = null;
        try {
            //1、得到文件的输出流
            fos = getActivity().openFileOutput("home_index.cac", Context.MODE_PRIVATE);
            //2、输出可序列化对象
            os = new ObjectOutputStream(fos);
            // Without any banner yet there is no adapter, and null is written for the banner list.
            os.writeObject(adAdapter == null ? null : adAdapter.getData());
            os.writeObject( homeAdData );
            os.writeObject(adapter.getData());
            // success becomes true only after all three objects are written and flushed; the
            // output stream is closed before the file stream in finally.
            os.flush();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            //3、关闭流
            try {
                if( os != null ) os.close();
                if( fos != null ) fos.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        
    	return success;
    }

	/**
	 * Restores the last cached page in the order serializable wrote it: the banner list, the
	 * fixed-ad list and then the case rows, applying each to the views as it is read. Returns true
	 * only when the file existed and all three objects were read; after an exception, whatever was
	 * applied before it stays on screen and false is returned.
	 */
	private boolean unSerializable(){
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
        try {
        	File serFileDir = Util.getSerFileDir(getActivity());
        	File cacheFile = new File(serFileDir.getPath() + File.separator + "home_index.cac");
        	// The file is checked under the directory returned by Util.getSerFileDir but opened
        	// with openFileInput, so both must refer to the same location for the cache to be
        	// found.
        	if( cacheFile.exists() && cacheFile.isFile()){
        		//1、得到文件的输入流
        		fileIn = getActivity().openFileInput("home_index.cac");
        		//2、在由输入流生成一个可对象化的输入流
        		objectIn = new ObjectInputStream(fileIn);
        		//3、通过可对象化的输入流得到可序列化的对象
        		adAdapterData = (ArrayList<AdBean>)objectIn.readObject();
                if (adAdapter == null) {
                    // The banner list may be null when no banner had loaded before the cache was
                    // written; the adapter then reports a count of 0 and the banner layout is
                    // hidden.
                    adAdapter = new AdAdapter( adAdapterData );
                    ad_bannerVP.setAdapter(adAdapter);
                } else {
                    adAdapter.setData(adAdapterData);
                    ad_bannerVP.setAdapter(adAdapter);
                }
                ad_bannerCPI.setViewPager( ad_bannerVP );
                if( 0 < adAdapter.getCount() ) {
                    ad_banner_layout.setVisibility(View.VISIBLE);
                }else{
                    ad_banner_layout.setVisibility(View.GONE);
                }
                if(1 < adAdapter.getCount() ){
                    mHandler.sendEmptyMessageDelayed( 3000, ad_bannerChangeTime );
                }
                // Read second, matching the write order. Unlike initView, the size 1 and 2 cases
                // here do not hide the unused slots.
                homeAdData = (ArrayList<HomeAdBean>) objectIn.readObject();
                if (homeAdData != null && homeAdData.size() > 0) {
                    ad_fix_layout.setVisibility(View.VISIBLE);
                    switch (homeAdData.size()) {
                        case 1:
                            loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                            if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                ad_fix_0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                            gotoArea(homeAdData.get(0).getRedirecturl());
                                        }

                                    }
                                });
                            }
                            break;
                        case 2:
                            loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                            loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                            if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                ad_fix_0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                            gotoArea(homeAdData.get(0).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                ad_fix_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                            gotoArea(homeAdData.get(1).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            break;
                        case 3:
                            loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                            loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                            loadImage(homeAdData.get(2).getAdurl(), ad_fix_2);
                            if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                ad_fix_0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                            gotoArea(homeAdData.get(0).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                ad_fix_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                            gotoArea(homeAdData.get(1).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            if (StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                ad_fix_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 2 && StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                            gotoArea(homeAdData.get(2).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            loadImage(homeAdData.get(0).getAdurl(), ad_fix_0);
                            loadImage(homeAdData.get(1).getAdurl(), ad_fix_1);
                            loadImage(homeAdData.get(2).getAdurl(), ad_fix_2);
                            if (StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                ad_fix_0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 0 && StringUtils.isNotEmpty(homeAdData.get(0).getRedirecturl())) {
                                            gotoArea(homeAdData.get(0).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            if (StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                ad_fix_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 1 && StringUtils.isNotEmpty(homeAdData.get(1).getRedirecturl())) {
                                            gotoArea(homeAdData.get(1).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            if (StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                ad_fix_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (homeAdData != null && homeAdData.size() > 2 && StringUtils.isNotEmpty(homeAdData.get(2).getRedirecturl())) {
                                            gotoArea(homeAdData.get(2).getRedirecturl());
                                        }
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    ad_fix_layout.setVisibility(View.GONE);
                }
                // Read last; the cast assumes the third object is the list of row maps that
                // serializable wrote.
                adapterData = (ArrayList<HashMap<String, Object>>) objectIn.readObject();
                adapter.setData(adapterData);
                mListView.setAdapter(adapter);

                // A non-empty cached list is written straight back to the same file.
                if (adapterData.size() != 0) {
                    serializable();
                    noDataView.setVisibility(View.GONE);
                }else{
                    noDataView.setVisibility(View.VISIBLE);
                }
                // Reaching this point means every object was read, which is what makes init show
                // only the pull indicator for the following network refresh.
                return true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	if( objectIn != null ){
                try {
                	objectIn.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
        	}
        	if( fileIn != null ){
                try {
                	fileIn.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
        	}
        }
        // Reached when the file is missing or any read or cast fails.
        return false;
    }

    /**
     * Returns the next banner index, wrapping to 0 after the last one. With 3 banners and current
     * item 1 it returns 2; with current item 2 it returns 0. It also returns 0 when there is no
     * adapter.
     */
    private int nextAdItem() {
        if ( adAdapter != null && 1 <= adAdapter.getCount()) {
            int item = ad_bannerVP.getCurrentItem();
            if (item + 1 <= adAdapter.getCount() - 1) {
                return item + 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Stops the request queue, the flipper and the pending banner tick, so no delayed 3000 message
     * reaches views that have been destroyed.
     */
    @Override
    public void onDestroyView() {
        mQueue.stop();
        super.onDestroyView();
        notice_board_flipper.stopFlipping();
        mHandler.removeMessages(3000);
    }

    /**
     * Dispatches replies from APIs and the banner timer. Each case assumes msg.obj holds the
     * matching bean type, and every message is passed on to the base class afterwards.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what){
            // Full load result: hides both loading indicators, clears the refresh lock, rebuilds
            // the page and then requests the notice board, which arrives later as 2500.
            case 2000:
                loadingView.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingFlag = false;
                dataBean = (IndexDataBean) msg.obj;
                initView();

                APIs.getInstance(getActivity()).getIndexNoticeBoardData( mHandler );
                break;
            // Failure or empty reply: only the indicators and the refresh lock are reset, and the
            // page keeps whatever it showed before.
            case 2001:
                loadingView.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingFlag = false;
                break;
            // Rebuilds only the case list from the new bean, with no change to the header and no
            // write to the cache; isLoadingFlag is left as it was.
            case 2002:
                loadingView.setVisibility(View.GONE);
                dataBean = (IndexDataBean) msg.obj;
                adapterData = getAdapterData();
                adapter.setData( adapterData );
                adapter.notifyDataSetChanged();

                APIs.getInstance(getActivity()).getIndexNoticeBoardData( mHandler );
                break;
            case 3000:
                // Clearing first drops any duplicate ticks queued by initView, unSerializable or
                // the touch listener, so a single chain of ticks continues.
                mHandler.removeMessages(3000);
                if (ad_bannerVP != null) {
                    int index = nextAdItem();
                    // Moving forward is animated; wrapping back to 0 jumps without animation. For
                    // example, with 3 banners, going from 2 to 0 is a jump, while going from 0 to
                    // 1 slides.
                    if(index > 0){
                        ad_bannerVP.setCurrentItem( nextAdItem(), true);
                    }else{
                        ad_bannerVP.setCurrentItem( nextAdItem(), false);
                    }

                    mHandler.sendEmptyMessageDelayed( 3000, ad_bannerChangeTime );
                }
                break;
            // Notice-board reply, requested after 2000 and 2002; it replaces the list and rebuilds
            // the flipper.
            case 2500:
                NoticeBoardBaseBean.NoticeBoardListBean noticeBoardListBean = (NoticeBoardBaseBean.NoticeBoardListBean) msg.obj;
                notice_board_list = noticeBoardListBean.getNotice();
                initNoticeBoardView();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Pager adapter that creates one AdFragment per banner. The data list is swapped through
     * setData and read back by serializable.
     */
    private class AdAdapter extends FragmentStatePagerAdapter {
        private List<AdBean> mData = null;

        public AdAdapter(List<AdBean> data) {
            // Uses the fragment manager of this fragment's host, so the banner pages are managed
            // alongside this fragment.
            super( IndexFragment.this.getFragmentManager());
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            int realPosition = 0;
            if(0 < getCount()){
                // LoopViewPager positions are mapped back to a list index; when the count is 0,
                // index 0 is used and the guard below leaves the bundle empty.
                realPosition = LoopViewPager.toRealPosition(position,getCount());
            }
            Bundle bundle = new Bundle();
            // The AdFragment gets the image URL under "src" and the click target, with version
            // parameters added, under "url".
            if (mData != null && mData.size() > 0 && mData.get(realPosition) != null) {
                bundle.putString("src", mData.get(realPosition).getImgurl());
                bundle.putString("url", Util.addUrlVersionParams(mData.get(realPosition).getAdurl(), ((GlobalVariable) getActivity().getApplication()).getVersionCode()));
            }
            return Fragment.instantiate(getActivity(), AdFragment.class.getName(), bundle);
        }

        public void setData(List<AdBean> data) {
            mData = data;
        }

        public List<AdBean> getData(){
            return mData;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is how a null banner list read from the cache
            // leads to a hidden banner.
            return mData != null ? mData.size() : 0;
        }
    }
}
