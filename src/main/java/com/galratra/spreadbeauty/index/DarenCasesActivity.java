/*
 * Shows a list of topics fetched page by page from the server, optionally filtered by a "uid"
 * extra from the launching intent. The first page is requested from init and again on pull to
 * refresh; later pages are requested when the list is scrolled to its end or the footer is tapped.
 * Network callbacks only store the response and post a message code to mHandler, and handleMessage
 * then turns the stored beans into row maps for the adapter. A broadcast receiver, registered only
 * while the activity is resumed, either reloads the list or adjusts comment and like counts on
 * rows already shown.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.galratra.spreadbeauty.bean.DarenCasesDataBaseBean;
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

import org.apache.commons.lang.StringUtils;

public class DarenCasesActivity extends SubPageFragmentActivity implements OnRefreshListener {

	private PullToRefreshLayout mPullToRefreshLayout = null;
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	private ListView mListView;
	/**
	 * Shared guard for pull to refresh and load more: while it is true, new footer taps, scroll
	 * triggers and pull refreshes start no request.
	 */
	private boolean isLoadingFlag = false;
	/**
	 * Set by each response when fewer than LIMIT items came back; it hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd = false;
	private RequestQueue mQueue;
	private ListCommonAdapter adapter;
	/**
	 * Beans from the most recent response only; getAdapterData reads this, so it must be set
	 * before the success message is handled.
	 */
	private List<CaseListDataBean> dataBean;
	/**
	 * Row maps backing the adapter; the first page replaces this list, while later pages and
	 * broadcasts change it in place.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private RelativeLayout noDataView;
	/**
	 * Page size sent with every request and the threshold for the end test, e.g. 20 items returned
	 * means more may follow, 13 means the end.
	 */
	public static int LIMIT = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren_cases);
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

	/**
	 * Created anew on each resume so that every registration has a matching unregister in onPause.
	 */
	private RefrushReceiver refrushReceiver;

	/**
	 * 注册广播接收者
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refrushReceiver = new RefrushReceiver(this);
		IntentFilter filter = new IntentFilter("topic_refresh_broadcast");
		registerReceiver(refrushReceiver, filter);
	}

	/**
	 * 反注册广播接收者
	 */
	@Override
	protected void onPause() {
		// The null check covers a pause that comes before any resume has created a receiver.
		if (refrushReceiver != null)
			unregisterReceiver(refrushReceiver);
		super.onPause();
	}

	/**
	 * Holds the activity directly and writes its private fields, so it must only receive while the
	 * activity is registered, between onResume and onPause.
	 */
	static class RefrushReceiver extends BroadcastReceiver {
		private final DarenCasesActivity activity;

		public RefrushReceiver(DarenCasesActivity casesActivity) {
			this.activity = casesActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity == null) {
				return;
			}
			// Broadcasts may be sent sticky; removing them here stops the same event from being
			// delivered again on the next registration.
			activity.removeStickyBroadcast(intent);
			// A "reflush" extra reloads the first page and shows the refresh indicator; setting
			// isLoadingFlag first makes the 2000/2001 handlers close that indicator. As with a
			// pull, nothing starts while another load is running.
			if (intent.hasExtra("reflush")) {
				if (!activity.isLoadingFlag) {
					activity.isLoadingFlag = true;
					activity.mPullToRefreshLayout.setRefreshing(true);
					activity.getDataFromServer();
				}
			} else {
				// Without "reflush" the broadcast names one topic by "tid", and every row with
				// that tid has its counters adjusted.
				String tid = intent.getStringExtra("tid");
				for (HashMap<String, Object> item : activity.adapterData) {
					if (tid.equals(item.get("tid"))) {
						if (intent.hasExtra("comment")) {
							// A "comment" extra always adds exactly one comment, e.g. a count of 7
							// becomes 8.
							item.put("commentcount",
									Integer.parseInt(item.get("commentcount").toString()) + 1);
						}
						if (intent.hasExtra("prise")) {
							// The "prise" extra carries a signed delta, e.g. 5 likes plus -1 gives
							// 4.
							item.put("thumbsupcount",
									Integer.parseInt(item.get("thumbsupcount").toString())
											+ intent.getIntExtra("prise", 0));
						}
					}
				}
				activity.adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("达人话题");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Set the pull to refresh layout and the list to the view specified
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.allCasesPullToRefreshLayout);
		// Every child can start a pull, and the activity itself gets onRefreshStarted.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);
		mQueue = Volley.newRequestQueue(this);

		// 设置Adapter
		adapter = createAdapter();

		// 加入无数据时显示

		noDataView = (RelativeLayout) findViewById(R.id.all_cases_nodata);
		// Stays hidden until the first response shows whether the list is empty.
		noDataView.setVisibility(View.GONE);

		// 加入脚部View
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		// The footer row stays in the list but its content is hidden until the first scroll
		// callback shows it.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		// Tapping the footer posts the same load-more code as reaching the end by scrolling.
		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);

		// Now find the list view
		mListView = (ListView) findViewById(R.id.all_cases_list);
		// The footer is added before any adapter is set, and the list counts it as a row in
		// totalItemCount.
		mListView.addFooterView(mFooterView);
		// Tracks the last visible position so that a stop at the bottom of the list loads the next
		// page.
		mListView.setOnScrollListener(new OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Equal counts mean the last row, the footer, is on screen, e.g. first 15 +
					// visible 6 = 21 of 21 rows.
					if (!isDataEnd && lastItemCount == totalItemCount) {
						if (!isLoadingFlag) {
							mHandler.sendEmptyMessage(1000);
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
				// One past the index of the last visible row; compared with the total when
				// scrolling stops.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// The first page load comes from here, without isLoadingFlag, so the pull indicator is not
		// touched when it completes.
		showLoadingView(false);
		getDataFromServer();
	}

	/**
	 * Codes: 1000 starts a load-more request, 2000 and 2001 end a first-page load with success or
	 * failure, 3000 and 3001 end a load more with success or failure.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			addMoreData();
			break;
		case 2000:
			dismissLoadingView();
			// Only a pull refresh or "reflush" broadcast sets the flag, so only then is the
			// refresh indicator completed.
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			// A first-page result replaces all rows and resets the adapter on the list, dropping
			// rows added by earlier load mores.
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			// The empty view shows when the server returns no items at all.
			if (adapterData.size() != 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
			break;
		case 2001:
			dismissLoadingView();
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		case 3000:
			// add more data here;
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			// Footer visibility follows the end test of the response just handled.
			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			// New rows are appended after existing ones, so the last row's createtime becomes the
			// cursor for the next request.
			adapterData.addAll(getAdapterData());
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();

			break;
		// On failure the footer goes back to tappable and rows stay as they were, so the user can
		// retry.
		case 3001:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/** The rows' adapter; MyTopicActivity opens its topic rows elsewhere. */
	protected ListCommonAdapter createAdapter() {
		return new ListCommonAdapter(this);
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) this.getApplication()).getgetdarentopicsAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		// Both requests send the same "uid" filter when the intent has a non-empty one, so pages
		// of one list stay consistent.
		if (getIntent() != null && StringUtils.isNotEmpty(getIntent().getStringExtra("uid"))) {
			String uid = getIntent().getStringExtra("uid");
			params.put("uid", uid);
		}
		// The key "pageno" carries the page size LIMIT, not a page index.
		params.put("pageno", "" + LIMIT);
		GsonRequest<DarenCasesDataBaseBean> gsonRequest = new GsonRequest<DarenCasesDataBaseBean>(
				this, Method.POST, url, DarenCasesDataBaseBean.class,
				new Response.Listener<DarenCasesDataBaseBean>() {
					@Override
					public void onResponse(DarenCasesDataBaseBean baseBean) {
						dataBean =  baseBean.getData(); 
						// Ends paging when a page comes back short of LIMIT; a page of exactly
						// LIMIT items leaves paging open even if it was the last.
						isDataEnd = dataBean.size()<LIMIT;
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
		String url = ((GlobalVariable) this.getApplication()).getgetdarentopicsAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		if (getIntent() != null && StringUtils.isNotEmpty(getIntent().getStringExtra("uid"))) {
			String uid = getIntent().getStringExtra("uid");
			params.put("uid", uid);
		}
		// Paging works by timestamp: the createtime of the last row shown is sent as "lasttime",
		// and it is left out when no rows are loaded.
		if (adapterData != null && adapterData.size() > 0) {
			params.put("lasttime", "" + adapterData.get(adapterData.size() - 1).get("createtime"));
		}
		params.put("pageno", "" + LIMIT);
		GsonRequest<DarenCasesDataBaseBean> gsonRequest = new GsonRequest<DarenCasesDataBaseBean>(
				this, Method.POST, url, DarenCasesDataBaseBean.class,
				new Response.Listener<DarenCasesDataBaseBean>() {
					@Override
					public void onResponse(DarenCasesDataBaseBean baseBean) {
						dataBean =  baseBean.getData();  
						isDataEnd = dataBean.size()<LIMIT;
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
	 * Flattens each bean into a map of adapter keys; images go under numbered keys with img_size
	 * as their count, e.g. 3 images give item_img0 to item_img2 and img_size 3.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (CaseListDataBean bean : dataBean) {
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
			tempMap.put("img_size", bean.getCaseimgs().size());
			tempMap.put("isfirst", bean.getIsfirst());
			// The loop calls getCaseimgs for every index, so the bean's image list must stay
			// unchanged while it runs.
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

	/**
	 * A pull made during another load only closes the indicator; the load already running delivers
	 * the data.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
