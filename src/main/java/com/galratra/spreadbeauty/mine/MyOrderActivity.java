/*
 * Shows the signed-in user's appointments as a paged list with pull-to-refresh and load-more.
 * getDataFromServer fetches the first page and addMoreData fetches the page after the last row's
 * createtime; their Volley callbacks store the response in dataBean and post a what code
 * (2000/2001 or 3000/3001), and handleMessage applies it to the UI on the handler's thread.
 * handleMessage either replaces adapterData or appends to it through getAdapterData. isLoadingFlag
 * and isDataEnd are shared by the scroll listener, the footer button and the pull-to-refresh
 * callback so that only one load runs at a time and paging stops at the end. MyOrderAdapter
 * reports cancel taps back as what 4000, which opens a confirm dialog.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.OrderDataBaseBean;
import com.galratra.spreadbeauty.bean.OrderDataBean;
import com.galratra.spreadbeauty.index.HospitalDetailActivity;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;
import com.galratra.spreadbeauty.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的预约
 * 
 */
public class MyOrderActivity extends SubPageFragmentActivity implements OnRefreshListener {
    
    /**
     * Its pull gesture calls onRefreshStarted, and setRefreshComplete is called once a load
     * finishes or when a second refresh is refused.
     */
    private PullToRefreshLayout mPullToRefreshLayout = null;	//layout布局
    private MenuItem btnQueueCode;
    private ListView mListView;
    private MyOrderAdapter adapter;
    private RequestQueue mQueue;
    /**
     * Holds the rows currently bound to the adapter; the same list reference is passed to setData,
     * so appending here in case 3000 changes what the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String,Object>>();
    /**
     * Holds only the most recent server response; getAdapterData reads it, so it must be set
     * before 2000 or 3000 is handled.
     */
    private OrderDataBaseBean dataBean;
    /**
     * True while any load is running, whether from pull-to-refresh or load-more; every trigger
     * checks it so that two requests never overlap.
     */
    private boolean isLoadingFlag = false;
    /**
     * Set when a response holds fewer than LIMIT orders, meaning no further page exists; it hides
     * the footer and stops scroll-triggered loading.
     */
    private boolean isDataEnd = false;
    private  RelativeLayout noDataView;
    private CustomDialog cancelOrderDialog;
    /**
     * Row position waiting for cancel confirmation; -1 means none, and onConfirmClick ignores the
     * tap in that state.
     */
    private int cancel_pos = -1;
    
    public static final int REQUEST_CODE_CANCELORDER = 100;
    public static final int REQUEST_CODE_EVALUATION = 200;
    public static final int REQUEST_START_QUEUE = 300;
    public static final int REQUEST_QUEUE_CODE = 400;
    
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    /**
     * Page size sent as pageno and used for the end test, e.g. 20 rows back means more may exist,
     * 7 rows back sets isDataEnd.
     */
    private static final int LIMIT = 20;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_order_view);
	
	init();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Only an intent carrying the myOrder extra forces a reload; other new intents leave the list
	// as it is.
	if (intent.hasExtra("myOrder")) {
	    showLoadingView(false);
	    getDataFromServer();
	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The menu item id reuses the REQUEST_CODE_CANCELORDER value (100), and
    	// onOptionsItemSelected matches on that same constant.
    	btnQueueCode = menu.add(Menu.NONE, REQUEST_CODE_CANCELORDER, Menu.NONE, "排队码");
    	btnQueueCode.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	btnQueueCode.setVisible(true);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (REQUEST_CODE_CANCELORDER == item.getItemId()) {
    	    Intent it = new Intent(this, QueueInfoActivity.class);
    	    startActivityForResult(it, REQUEST_QUEUE_CODE);
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    private void init() {
	setTitle("我的预约");
	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setDisplayShowTitleEnabled(true);
	getActionBar().setDisplayShowHomeEnabled(false);

	mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.myOrderPullToRefreshLayout);
	ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
	
	mQueue = Volley.newRequestQueue(this);
	adapter = new MyOrderAdapter(this, mHandler);
	
	noDataView = (RelativeLayout)findViewById(R.id.my_order_nodata);
	noDataView.setVisibility(View.GONE);
	
	// The footer is attached to the list, but only its inner footer_layout is toggled, so the
	// footer row itself never leaves the list.
	mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
	mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
	mFooterViewLayout.setVisibility(View.GONE);
	mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
	mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
	mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
	mFooterViewText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the footer label starts a load-more through the same what 1000 path as
			// scrolling, but only when no load is in progress.
			if (!isLoadingFlag) {
				mHandler.sendEmptyMessage(1000);
			}
		}
	});
	
	mListView = (ListView)findViewById(R.id.my_order_list);
	mListView.addFooterView(mFooterView);
	
	// 为ListView添加滚动监听器
	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	    
	    int lastItemCount = 0;
	    int totalItemCount = 0;
	    
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd) {
        	    	// lastItemCount equals totalItemCount only when the last row, the footer, is
        	    	// on screen, e.g. first 15 + visible 6 = 21 = 20 orders + footer, so the next
        	    	// page loads when scrolling stops there.
        	    	if (lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
        	    	}
        	}
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll event, keeping the footer hidden once the data has ended and shown
		// otherwise.
		if (isDataEnd) {
		    mFooterViewLayout.setVisibility(View.GONE);
		} else {
		    mFooterViewLayout.setVisibility(View.VISIBLE);
		}
		lastItemCount = firstVisibleItem + visibleItemCount;
			this.totalItemCount = totalItemCount;
	    }
	});
	 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter uses the position as the id, and the footer row reports a negative
                // id, so this check skips taps on the footer.
                if((int)id >= 0){
                    String hid = (String) adapterData.get((int)id).get("hid");
                    Intent intent = new Intent(MyOrderActivity.this, HospitalDetailActivity.class);
                    intent.putExtra("hid", hid);
                    startActivity(intent);
                }
            }
        });
	
	cancelOrderDialog = new CustomDialog.Builder(this, "", "确定").positiveColorRes(R.color.pink_color1)
		.content("确定取消预约？").contentColorRes(R.color.gray_color2)
		.negativeText("取消").negativeColorRes(R.color.gray_color2).build();
	cancelOrderDialog.setClickListener(new CustomDialog.ClickListener() {
	    @Override
	    public void onConfirmClick() {
		// Confirm only acts when a row was chosen via what 4000; resetting cancel_pos to -1 makes
		// a second confirm tap do nothing.
		if ( cancel_pos > -1 ) {
		    Intent it = new Intent(MyOrderActivity.this, CancelOrderActivity.class);
		    // CancelOrderActivity receives both the row position and the order id; the list is
		    // fetched again in onResume after it returns.
		    it.putExtra("position", cancel_pos);
		    it.putExtra("order_id", (String)adapterData.get(cancel_pos).get("oid"));
		    startActivityForResult(it, REQUEST_CODE_CANCELORDER);
		    cancel_pos = -1;
		    cancelOrderDialog.dismiss();
		}
	    }
	    @Override
	    public void onCancelClick() {
		cancelOrderDialog.dismiss();
	    }
	});
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	// 从服务器获取数据
	showLoadingView(false);
	getDataFromServer();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	    case 1000: //上拉刷新
		// Sets the flag before the request so that scroll and footer triggers stay blocked until
		// 3000 or 3001 clears it.
		isLoadingFlag = true;
		mFooterViewProgress.setVisibility(View.VISIBLE);
		mFooterViewText.setEnabled(false);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		addMoreData();
		break;

	    case 2000:	//数据加载成功
		dismissLoadingView();
		// The flag is only set here by onRefreshStarted, so the pull indicator is closed only for
		// a pull-driven load; an onResume load merely hides the loading view.
		if (isLoadingFlag) {
		    mPullToRefreshLayout.setRefreshComplete();
		    isLoadingFlag = false;
		}
		// A first-page load replaces the whole list and rebinds the adapter, which also scrolls
		// the list back to the top.
		adapterData = getAdapterData();
		adapter.setData(adapterData);
		mListView.setAdapter(adapter);
		if (adapterData.size() != 0) {
		    noDataView.setVisibility(View.GONE);
		} else {
		    noDataView.setVisibility(View.VISIBLE);
		}
		break;

	    case 2001:	//数据加载失败
		dismissLoadingView();
		if (isLoadingFlag) {
		    mPullToRefreshLayout.setRefreshComplete();
		    isLoadingFlag = false;
		}
		break;
		
	    case 3000:
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewText.setEnabled(true);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		isLoadingFlag = false;
		if (isDataEnd) {
		    mFooterViewLayout.setVisibility(View.GONE);
		} else {
		    mFooterViewLayout.setVisibility(View.VISIBLE);
		}
		// A load-more appends the new page to the existing rows and only notifies the adapter, so
		// the scroll position is kept.
		adapterData.addAll(getAdapterData());
		adapter.setData(adapterData);
		adapter.notifyDataSetChanged();
		break;
		
	    case 3001:
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewText.setEnabled(true);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		isLoadingFlag = false;
		break;
		
	    case 4000:
		// arg1 carries the row position from the adapter's cancel button, kept until the dialog is
		// confirmed.
		cancel_pos = msg.arg1;
		if (cancelOrderDialog != null && !cancelOrderDialog.isShowing()) {
		    cancelOrderDialog.show();
		}
		break;

	}
	// Every message is also passed on to the parent class handler after this switch.
	return super.handleMessage(msg);
    }

    private void getDataFromServer() {
	String url = ((GlobalVariable) getApplication()).getGetMyOrdersAPI();
	FileUtil.saveLog(url);
	Map<String, String> params = new HashMap<String, String>();
	String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
	params.put("uid", uid);
	// pageno carries the page size, not a page number; the end of data is found by comparing the
	// returned count with LIMIT.
	params.put("pageno", LIMIT + "");
	
	GsonRequest<OrderDataBaseBean> gsonRequest = new GsonRequest<OrderDataBaseBean>(this, Request.Method.POST, url, OrderDataBaseBean.class, new Response.Listener<OrderDataBaseBean>() {

        @Override
        public void onResponse(OrderDataBaseBean baseBean) {
            dataBean = baseBean;
            	// Computed before posting 2000, so the scroll listener sees the new end state as
            	// soon as the rows are shown.
            	isDataEnd = dataBean.getData().size() < LIMIT;
            	mHandler.sendEmptyMessage(2000);
        }
	}, new GsonErrorListener(this) {
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			mHandler.sendEmptyMessage(2001);
		}
	}, params);

	mQueue.add(gsonRequest);
    }
    
    private void addMoreData() {
	String url = ((GlobalVariable) getApplication()).getGetMyOrdersAPI();
	FileUtil.saveLog(url);
	Map<String, String> params = new HashMap<String, String>();
	String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
	params.put("uid", uid);
	// The next page is keyed by the createtime of the last row shown; with a 20-row list that is
	// row 19's createtime.
	params.put("lasttime", adapterData.get(adapterData.size()-1).get("createtime") + "");
	params.put("pageno", LIMIT + "");
	
	GsonRequest<OrderDataBaseBean> gsonRequest = new GsonRequest<OrderDataBaseBean>(this, Request.Method.POST, url, OrderDataBaseBean.class, new Response.Listener<OrderDataBaseBean>() {

        @Override
        public void onResponse(OrderDataBaseBean baseBean) {
            dataBean = baseBean;
            	// A short page here (e.g. 5 rows) marks the end, and case 3000 then hides the
            	// footer.
            	isDataEnd = dataBean.getData().size() < LIMIT;
            	mHandler.sendEmptyMessage(3000);
        }
	}, new GsonErrorListener(this) {
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			mHandler.sendEmptyMessage(3001);
		}
	}, params);

	mQueue.add(gsonRequest);
    }
    
    /**
     * Flattens each OrderDataBean in dataBean into a map keyed by field name; MyOrderAdapter and
     * the click handlers read these exact keys, so the two must change together.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
	ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
	for (OrderDataBean bean : dataBean.getData()) {
	    HashMap<String, Object> tempMap = new HashMap<String, Object>();
	    tempMap.put("oid", bean.getOid());
	    tempMap.put("hid", bean.getHid());
	    tempMap.put("hospitalname", bean.getHospitalname());
	    tempMap.put("hospitalavadar", bean.getHospitalavadar());
	    tempMap.put("pitems", bean.getPitems());
	    tempMap.put("spitems", bean.getSpitems());
	    tempMap.put("pnames", bean.getPnames());
	    tempMap.put("spnames", bean.getSpnames());
	    tempMap.put("product_title", bean.getProduct_title());
	    tempMap.put("product_id", bean.getProduct_id());
	    tempMap.put("content", bean.getContent());
	    tempMap.put("orderprice", bean.getOrderprice());
	    tempMap.put("origprice", bean.getOrigprice());
	    tempMap.put("prepayprice", bean.getPrepayprice());
	    tempMap.put("iflineup", bean.getIflineup());
	    tempMap.put("lineup_status", bean.getLineup_status());
	    tempMap.put("createtime", bean.getCreatetime());
	    tempMap.put("product_curprice", bean.getProduct_curprice());
	    tempMap.put("product_origprice", bean.getProduct_origprice());
	    tempMap.put("product_url", bean.getProduct_url());
	    tempMap.put("cancancel", bean.getCancancel());
	    tempList.add(tempMap);
	}
	return tempList;
    }
    
    @Override
    public void onRefreshStarted(View view) {
        // Refuses a pull while another load is running by closing the indicator at once; otherwise
        // the flag makes case 2000 or 2001 close it later.
        if (isLoadingFlag) {
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            isLoadingFlag = true;
            getDataFromServer();
        }
    }

}
