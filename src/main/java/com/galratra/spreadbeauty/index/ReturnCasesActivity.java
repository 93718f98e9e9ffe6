/*
 * Shows a paged, pull-to-refresh list of cases and lets the user load further pages.
 * getDataFromServer fetches the first page and answers with message 2000 or 2001. addMoreData
 * fetches the page after the last shown item and answers with 3000 or 3001. handleMessage turns
 * the response stored in dataBean into maps through getAdapterData, then either replaces or
 * extends adapterData. isLoadingFlag is shared by pull-to-refresh, the footer, the scroll listener
 * and RefrushReceiver, and keeps a second load from starting while one is running.
 * RefrushReceiver, registered only between onResume and onPause, either reloads the list or
 * patches comment and like counts in place.
 */
package com.galratra.spreadbeauty.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CaseListDataBean;
import com.galratra.spreadbeauty.bean.ReturnCasesDataBaseBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返现专区
 *
 */
public class ReturnCasesActivity extends SubPageFragmentActivity implements OnRefreshListener {

	private RelativeLayout noDataView;// 没有数据时显示
	private PullToRefreshLayout mPullToRefreshLayout = null;
	/**
	 * Page size sent with every request, and also the threshold used to detect the last page.
	 */
	public static int LIMIT = 20;

	private RequestQueue mQueue;
	private ListView mListView;
	private ListCommonAdapter adapter;
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private LinearLayout mFooterView;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private RelativeLayout mFooterViewLayout;
	/**
	 * Set when a refresh or a load-more starts, and cleared in the 2000, 2001, 3000 and 3001
	 * branches. The first load started from init does not set it.
	 */
	private boolean isLoadingFlag = false;// 是否正在加载

	/**
	 * True once a response held fewer than LIMIT items. It hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd = false;// 数据是否加载完毕
	/**
	 * The last server response. The Volley listeners write it, and getAdapterData reads it when
	 * handleMessage processes the matching message.
	 */
	private List<CaseListDataBean> dataBean;
	private RefrushReceiver refrushReceiver;// 刷新广播接收

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_cases);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 这里需要刷新
		refrushReceiver = new RefrushReceiver(this);
		IntentFilter filter = new IntentFilter(
				"topic_refresh_broadcast");
		registerReceiver(refrushReceiver, filter);
	}

	@Override
	protected void onPause() {
		if (refrushReceiver != null) {
			unregisterReceiver(refrushReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("返现专区");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.allCasesPullToRefreshLayout);

		// Every child of the layout can start a pull, and each pull calls onRefreshStarted.
		ActionBarPullToRefresh.from(this)
				.allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);

		mQueue = Volley.newRequestQueue(this);

		adapter = new ListCommonAdapter(this);

		noDataView = (RelativeLayout) findViewById(R.id.all_cases_nodata);
		noDataView.setVisibility(View.GONE);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// The footer starts hidden; onScroll shows it once the list scrolls and more data may
		// exist.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		// The footer text works as a manual load-more button and is ignored while a load is
		// running.
		mFooterViewText.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}

			}
		});

		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);

		mListView = (ListView) findViewById(R.id.all_cases_list);
		mListView.addFooterView(mFooterView);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// lastItemCount is one past the last visible position. totalItemCount includes the
			// footer row.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when scrolling stops with the last row, the footer, in view.
					// Example: 20 rows plus the footer give a total of 21. With firstVisibleItem
					// 15 and 6 visible rows, 15 + 6 = 21 matches, so message 1000 is sent.
					if (!isDataEnd && lastItemCount == totalItemCount
							&& !isLoadingFlag) {
						mHandler.sendEmptyMessage(1000);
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

		// 显示加载等待信息
		showLoadingView(false);

		// 获取数据
		getDataFromServer();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:// 加载更多
			// Marks loading before the request goes out, so scroll and footer events that arrive
			// meanwhile start nothing, and pulls end at once.
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_refreshing_label);

			addMoreData();
			break;
		case 2000:
			// 关闭等待
			dismissLoadingView();
			// Only loads started by a pull or by RefrushReceiver set the flag, so only they have a
			// refresh indicator to close.
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			// 获取数据
			adapterData = getAdapterData();

			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			if (adapterData.size() != 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);// 如果没有数据
			}

			break;
		case 2001:
			dismissLoadingView();
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		// Appends the new page to the current rows and refreshes them without setting the adapter
		// again.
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

			// 获取数据
			adapterData.addAll(getAdapterData());

			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
		// On a failed load-more only the footer resets. The rows and isDataEnd stay as they were,
		// so the user can try again.
		case 3001:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * @Title: getDataFromServer 获取服务器上数据
	 * @return void 返回类型
	 */
	private void getDataFromServer() {
		// 获取地址
		String url = ((GlobalVariable) getApplication())
				.getgetreturntopicsAPI();
		FileUtil.saveLog(url);
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();

		// The first request sends no lasttime, only the page size.
		params.put("pageno", (LIMIT + ""));

		GsonRequest<ReturnCasesDataBaseBean> gsonRequest = new GsonRequest<ReturnCasesDataBaseBean>(
				this, Method.POST, url, ReturnCasesDataBaseBean.class,
				new Response.Listener<ReturnCasesDataBaseBean>() {
					@Override
					public void onResponse(ReturnCasesDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						// A short page marks the end: 20 items leave isDataEnd false, while 13
						// items set it true.
						isDataEnd = dataBean.size() < LIMIT;
						// The result reaches handleMessage as message 2000; a Gson or network
						// error sends 2001 instead.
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

	/**
	 * 
	 * @Title: addMoreData
	 * @return void 返回类型
	 */
	private void addMoreData() {
		// 获取地址
		String url = ((GlobalVariable) getApplication())
				.getgetreturntopicsAPI();
		FileUtil.saveLog(url);
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();
		// The createtime of the last row is the paging cursor. With an empty list, lasttime is
		// left out and the request carries the same parameters as getDataFromServer's.
		if (adapterData != null && adapterData.size() > 0) {
			params.put("lasttime", (adapterData.get(adapterData.size() - 1)
					.get("createtime") + ""));
		}
		params.put("pageno", (LIMIT + ""));

		GsonRequest<ReturnCasesDataBaseBean> gsonRequest = new GsonRequest<ReturnCasesDataBaseBean>(
				this, Method.POST, url, ReturnCasesDataBaseBean.class,
				new Response.Listener<ReturnCasesDataBaseBean>() {
					@Override
					public void onResponse(ReturnCasesDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						isDataEnd = dataBean.size() < LIMIT;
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
	 * @Title: getAdapterData 装配adapterData
	 * @return 列表数据
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		// Flattens each bean into a map. Case images are stored as item_img0 up to item_img(n-1),
		// with their count in img_size; three images give item_img0, item_img1, item_img2 and
		// img_size 3.
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempMap;
		for (CaseListDataBean bean : dataBean) {
			tempMap = new HashMap<String, Object>();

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
			tempMap.put("img_size", bean.getCaseimgs().size());
			tempMap.put("isfirst", bean.getIsfirst());
			for (int i = 0; i < bean.getCaseimgs().size(); i++) {
				tempMap.put("item_img" + i, bean.getCaseimgs().get(i));
			}

			tempMap.put("thumbsupcount", bean.getThumbsupcount());
			tempMap.put("objtype", bean.getObjtype());
			tempMap.put("pname", bean.getPname());
			tempMap.put("cname", bean.getCname());
			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull during another load ends the pull indicator at once instead of starting a second
		// request.
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			isLoadingFlag = true;
			getDataFromServer();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A static nested class that reaches the activity only through the reference passed to its
	 * constructor.
	 */
	static class RefrushReceiver extends BroadcastReceiver {

		private final ReturnCasesActivity activity;

		public RefrushReceiver(ReturnCasesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity != null) {
				// Removing the sticky broadcast keeps it from being delivered again when a
				// receiver is registered on the next onResume.
				activity.removeStickyBroadcast(intent);
				// reflush starts a full reload with the pull indicator shown, unless a load is
				// already running, as with a pull. It sets isLoadingFlag so that the 2000 or 2001
				// branch closes that indicator.
				if (intent.hasExtra("reflush")) {// 重新刷新
					if (!activity.isLoadingFlag) {
						activity.isLoadingFlag = true;
						activity.mPullToRefreshLayout.setRefreshing(true);
						activity.getDataFromServer();
					}
				} else {
					// Otherwise every row whose tid matches is patched in place. comment adds one
					// to commentcount, and prise adds its int value, default 0, to thumbsupcount.
					// Counts are parsed from their string form, so a row with commentcount 4
					// becomes 5.
					String tid = intent.getStringExtra("tid");
					for (HashMap<String, Object> item : activity.adapterData) {
						if (tid.equals(item.get("tid"))) {
							if (intent.hasExtra("comment")) {// 评论+1
								item.put(
										"commentcount",
										Integer.parseInt(item.get(
												"commentcount").toString()) + 1);
							}
							if (intent.hasExtra("prise")) {// 点赞
								item.put(
										"thumbsupcount",
										Integer.parseInt(item.get(
												"thumbsupcount").toString())
												+ intent.getIntExtra("prise", 0));
							}
						}
					}
					activity.adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
