/*
 * Shows a paged, pull-to-refresh list of cases fetched from the server with Volley, which can be
 * narrowed by a project and city chosen in AllCasesFilterActivity. Network callbacks never touch
 * views: they store the response in dataBean and post a message code that handleMessage acts on.
 * The codes are 2000/2001 for a full reload and 3000/3001 for a next page, so getAdapterData
 * always reads the newest response. The footer button, scroll listener, pull gesture, filter
 * result and broadcast receiver all share isLoadingFlag, which keeps one request in flight at a
 * time. While the screen is resumed, a registered receiver either reloads everything or bumps
 * comment and like counts in place.
 */
package com.galratra.spreadbeauty.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.AllCasesDataBaseBean;
import com.galratra.spreadbeauty.bean.CaseListDataBean;
import com.galratra.spreadbeauty.bean.CityListDataBean;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCasesActivity extends SubPageFragmentActivity implements OnRefreshListener {
	private RequestQueue mQueue;
	private PullToRefreshLayout mPullToRefreshLayout = null;
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private ListCommonAdapter adapter;
	private ListView mListView;
	private RelativeLayout noDataView;
	/**
	 * Rows handed to the adapter; a full reload replaces the list and load more appends to it. The
	 * last row's createtime is the cursor sent for the next page, so addMoreData needs at least
	 * one row here.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filter choices taken from each full reload and passed to the filter screen; citys stays null
	 * until the first reload succeeds.
	 */
	private List<ItemDataBean> items = new ArrayList<ItemDataBean>();
	private List<CityListDataBean> citys;

	/**
	 * True while a request is in flight. The pull, filter and broadcast paths set it before
	 * starting a reload, and case 1000 sets it for load more; every result code clears it.
	 */
	private boolean isLoadingFlag = false;
	/**
	 * Set when a response holds fewer than LIMIT cases, e.g. 13 of 20; it hides the footer and
	 * stops scroll-triggered loads.
	 */
	private boolean isDataEnd = false;
	public static int LIMIT = 20;
	/**
	 * itemId and mCid are sent as pid and cid; both at "0" means no filter.
	 */
	private String itemId = "0";
	private MenuItem filterItem;
	private AllCasesDataBaseBean dataBean;
	/**
	 * mCurrPageNum is the page being requested and mOldPageNum the last one that loaded. A failure
	 * rolls back to it, e.g. page 2 loaded, page 3 requested and failed, mCurrPageNum returns to
	 * 2.
	 */
	private int mCurrPageNum = 1;
	private int mOldPageNum = 1;
	/**
	 * 0 or 1, derived from itemId and mCid in onActivityResult and sent as iffilter.
	 */
	private int mIffilter = 0;
	private String mCid = "0";

	private RefrushReceiver refrushReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_cases_view);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 100 is matched in onOptionsItemSelected; this item is hidden while a reload is
		// pending and after a failed one, and does nothing while a next page is loading.
		filterItem = menu.add(Menu.NONE, 100, Menu.NONE, "筛选");
		filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		filterItem.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (100 == item.getItemId() && !isLoadingFlag) {
			Intent it = new Intent(this, AllCasesFilterActivity.class);
			// Passes the options from the last response plus the current selection, so the filter
			// screen opens on the current state.
			it.putExtra("items", (Serializable) items);
			it.putExtra("citys", (Serializable) citys);
			it.putExtra("cid", mCid);
			it.putExtra("pid", itemId);
			// The result comes back in onActivityResult, which checks only resultCode.
			this.startActivityForResult(it, 0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so broadcasts
		// arrive only while the screen is in front.
		refrushReceiver = new RefrushReceiver(this);
		IntentFilter filter = new IntentFilter("topic_refresh_broadcast");
		this.registerReceiver(refrushReceiver, filter);
	}

	@Override
	protected void onPause() {
		if (refrushReceiver != null) {
			this.unregisterReceiver(refrushReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("全部美例");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.allCasesPullToRefreshLayout);
		// 通过ActionBarPullToRefresh进行配置
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		mQueue = Volley.newRequestQueue(this);
		adapter = new ListCommonAdapter(this);

		noDataView = (RelativeLayout) this.findViewById(R.id.all_cases_nodata);
		noDataView.setVisibility(View.GONE);

		// Inflated without a parent; its layout stays hidden until onScroll finds that more data
		// remains.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);

		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		// Tapping the footer text loads the next page unless a request is already running; case
		// 1000 then disables the text until a result arrives.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);

		mListView = (ListView) this.findViewById(R.id.all_cases_list);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Position just past the last visible row, footer included. When it equals
			// totalItemCount, the list is at its very end, e.g. rows 10 to 19 visible of 20 gives
			// 10 + 10 = 20.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops, so one fling starts at most one load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动停在底部且还有更多数据时加载下一页
					if (!isDataEnd && lastItemCount == totalItemCount && !isLoadingFlag) {
						mHandler.sendEmptyMessage(1000);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Footer visibility is recomputed on every scroll from isDataEnd.
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// The loading view is shown before the first request; cases 2000 and 2001 dismiss it.
		showLoadingView(false);
		// This first load can run before the menu exists, which is why getDataFromServer checks
		// filterItem for null.
		getDataFromServer();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000: // 加载更多
			// Set here because both triggers check isLoadingFlag before sending 1000.
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			addMoreData();
			break;
		case 2000: // 刷新成功
			mOldPageNum = mCurrPageNum;
			dismissLoadingView();
			// isLoadingFlag is true here only when the pull, filter or broadcast path started the
			// reload, so the refresh indicator must be stopped. The first load from init leaves
			// the flag false.
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			// Replaces the rows and sets the adapter again, which returns the list to the top.
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			if (adapterData.size() != 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
			if (filterItem != null) {
				filterItem.setVisible(true);
			}
			break;
		case 2001: // 刷新失败
			dismissLoadingView();
			mCurrPageNum = mOldPageNum;
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			// Hidden after a failed reload, so the filter cannot open without a fresh set of
			// options.
			if (filterItem != null) {
				filterItem.setVisible(false);
			}
			break;
		case 3000: // 加载更多成功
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
			// Appends the new page; notifyDataSetChanged keeps the scroll position, unlike
			// setAdapter in case 2000.
			adapterData.addAll(getAdapterData());
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
		case 3001: // 加载更多失败
			mFooterViewProgress.setVisibility(View.GONE);
			mCurrPageNum = mOldPageNum;
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;

		}
		return super.handleMessage(msg);
	}

	/**
	 * Reloads from page 1 with the current filter and replaces the filter options on success.
	 */
	private void getDataFromServer() {
		if (filterItem != null) {
			filterItem.setVisible(false);
		}
		String url = ((GlobalVariable) getApplication()).getGetCasesAPI();

		FileUtil.saveLog(url);

		Map<String, String> params = new HashMap<String, String>();
		// Logged-out users send an empty uid.
		if (((GlobalVariable) this.getApplication()).isLogin()) {
			String uid = ((GlobalVariable) this.getApplication()).getLoginData().getUser_info().getUid();
			params.put("uid", uid);
		} else {
			params.put("uid", "");
		}
		// Always resets to page 1 before building params; mOldPageNum follows only on success.
		mCurrPageNum = 1;
		params.put("iffilter", mIffilter + "");
		params.put("page", mCurrPageNum + "");
		params.put("pageno", LIMIT + "");
		params.put("cid", mCid);
		params.put("pid", itemId);
		params.put("hid", "");
		params.put("needconds", "true");

		GsonRequest<AllCasesDataBaseBean> gsonRequest = new GsonRequest<AllCasesDataBaseBean>(this,
				Request.Method.POST, url, AllCasesDataBaseBean.class,
				new Response.Listener<AllCasesDataBaseBean>() {
					@Override
					public void onResponse(AllCasesDataBaseBean baseBean) {
						dataBean = baseBean;
						items = dataBean.getData().getItems();
						citys = dataBean.getData().getCities();
						// Fewer than LIMIT means the last page. Exactly LIMIT leaves isDataEnd
						// false, so one more request runs and may return nothing.
						isDataEnd = dataBean.getData().getCases().size() < LIMIT;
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
	 * Requests the page after mCurrPageNum with the same filter, anchored at the last row's
	 * createtime.
	 */
	private void addMoreData() {
		String url = ((GlobalVariable) getApplication()).getGetCasesAPI();

		FileUtil.saveLog(url);

		Map<String, String> params = new HashMap<String, String>();
		if (((GlobalVariable) this.getApplication()).isLogin()) {
			String uid = ((GlobalVariable) this.getApplication()).getLoginData().getUser_info().getUid();
			params.put("uid", uid);
		} else {
			params.put("uid", "");
		}
		params.put("lasttime", "" + adapterData.get(adapterData.size() - 1).get("createtime"));
		// Incremented before the request; case 3001 rolls it back.
		mCurrPageNum++;
		params.put("iffilter", mIffilter + "");
		params.put("page", mCurrPageNum + "");
		params.put("pageno", LIMIT + "");
		params.put("cid", mCid);
		params.put("pid", itemId);
		params.put("hid", "");
		params.put("needconds", "true");

		GsonRequest<AllCasesDataBaseBean> gsonRequest = new GsonRequest<AllCasesDataBaseBean>(this,
				Request.Method.POST, url, AllCasesDataBaseBean.class,
				new Response.Listener<AllCasesDataBaseBean>() {
					@Override
					public void onResponse(AllCasesDataBaseBean baseBean) {
						dataBean = baseBean;
						// Only the cases are used; the filter options from the first page stay.
						isDataEnd = dataBean.getData().getCases().size() < LIMIT;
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
	 * 组装适配器
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		// Turns each case in the current dataBean into a string-keyed row; the keys are what the
		// row adapter reads.
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (CaseListDataBean bean : dataBean.getData().getCases()) {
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

			// Stores the image count plus one key per image, e.g. 3 images give img_size 3 and
			// item_img0, item_img1, item_img2.
			tempMap.put("img_size", bean.getCaseimgs().size());
			tempMap.put("isfirst", bean.getIsfirst());
			for (int i = 0; i < bean.getCaseimgs().size(); i++) {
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

	@Override
	public void onRefreshStarted(View view) {
		// If a request is already running, the gesture ends at once without a second request.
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
		// Only RESULT_OK applies a new filter; a cancel keeps the current one, and data is
		// expected to be non-null here.
		if (RESULT_OK == resultCode) {
			itemId = data.getStringExtra("item_id");
			mCid = data.getStringExtra("city_id");
			mPullToRefreshLayout.setRefreshing(true);
			isLoadingFlag = true;
			// 只有itemId和cid都为0时才不是筛选
			if (!TextUtils.isEmpty(itemId) && Integer.parseInt(itemId) == 0 && !TextUtils.isEmpty(mCid)
					&& Integer.parseInt(mCid) == 0) {
				mIffilter = 0;
			} else {
				mIffilter = 1;
			}
			getDataFromServer();
		}
	}

	/**
	 * Static nested class that holds the activity explicitly and reaches its private fields.
	 */
	static class RefrushReceiver extends BroadcastReceiver {
		private final AllCasesActivity activity;

		public RefrushReceiver(AllCasesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity != null) {
				// Removes the sticky copy so it is not delivered again at the next registration in
				// onResume.
				activity.removeStickyBroadcast(intent);
				// A reflush extra starts a full reload unless a request is already running, as
				// a pull does.
				if (intent.hasExtra("reflush")) {
					// 重新刷新数据，否则直接调用adapter.notifyDataSetChanged();
					if (!activity.isLoadingFlag) {
						activity.isLoadingFlag = true;
						activity.mPullToRefreshLayout.setRefreshing(true);
						activity.getDataFromServer();
					}
				} else {
					// Otherwise, updates the counts of rows whose tid matches; the tid extra must
					// be present because equals is called on it.
					String tid = intent.getStringExtra("tid");
					for (HashMap<String, Object> item : activity.adapterData) {
						if (tid.equals(item.get("tid"))) {
							if (intent.hasExtra("comment")) {
								// Parsing through toString works whether the count was stored by
								// getAdapterData or by an earlier update here.
								item.put("commentcount", Integer.parseInt(item.get("commentcount").toString()) + 1);
							}
							if (intent.hasExtra("prise")) {
								item.put("thumbsupcount", Integer.parseInt(item.get("thumbsupcount").toString())
										+ intent.getIntExtra("prise", 0));
							}
						}
					}
					// Redraws the changed counts without a reload.
					activity.adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
