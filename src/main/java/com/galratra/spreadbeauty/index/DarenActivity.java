/*
 * Shows a paged list of user profiles, with pull-to-refresh at the top and a load-more footer at
 * the bottom. init wires the views and requests page 1. Every server reply and every internal
 * action then arrives as a Message in handleMessage, keyed by its what code, which replaces or
 * appends rows. A pull restarts from page 1 and replaces the list, while a footer tap or an idle
 * scroll at the list end sends code 1000 to fetch the page after the last one received.
 * isLoadingFlag keeps these paths from overlapping, and isDataEnd hides the footer once a short
 * page arrives.
 */
package com.galratra.spreadbeauty.index;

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

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.DarenDataBean;
import com.galratra.spreadbeauty.bean.DarenTotalDataBean;
import com.galratra.spreadbeauty.bean.HospitalListDataBean;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DarenActivity extends SubPageFragmentActivity
		implements OnRefreshListener {

	/**
	 * Stopped with setRefreshComplete once a pull-started first-page request succeeds or fails, or
	 * when a pull arrives during another load.
	 */
	private PullToRefreshLayout mPullToRefreshLayout = null;

	private ListView mListView;

	/**
	 * Footer row whose inner layout, text and progress bar act as the load-more control.
	 */
	private LinearLayout mFooterView;

	private RelativeLayout mFooterViewLayout;

	private ProgressBar mFooterViewProgress;

	private TextView mFooterViewText;

	private DarenAdapter adapter;

	/**
	 * The same list object is handed to the adapter through setData, so appending to it and
	 * calling notifyDataSetChanged updates the rows without resetting the adapter.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Holds the most recent page reply; its page number drives addMoreData and its darens list
	 * feeds getAdapterData.
	 */
	private DarenTotalDataBean dataBean;

	private List<ItemDataBean> items = new ArrayList<ItemDataBean>();

	private List<HospitalListDataBean> hospitals =
			new ArrayList<HospitalListDataBean>();

	/**
	 * Page size, sent as "pageno" and compared with each reply's size to detect the last page.
	 */
	public static int LIMIT = 20;

	private RelativeLayout noDataView;

	/**
	 * Set while a pull or footer request is running; the footer tap, the idle-scroll check and
	 * onRefreshStarted start nothing new while it is true.
	 */
	private boolean isLoadingFlag = false;

	private boolean isDataEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren);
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {
		setTitle("达人专区");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		mPullToRefreshLayout =
				(PullToRefreshLayout) findViewById(R.id.darenPullToRefreshLayout);
		// Any child of the layout can start a pull, which calls onRefreshStarted on this activity.
		ActionBarPullToRefresh.from(this)
				.allChildrenArePullable()
				.listener(this)
				.setup(mPullToRefreshLayout);
		adapter = new DarenAdapter(this);
		noDataView = (RelativeLayout) findViewById(R.id.daren_nodata);
		// Stays hidden until a first page comes back with no rows.
		noDataView.setVisibility(View.GONE);
		mFooterView =
				(LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout =
				(RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText =
				(TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		mFooterViewProgress =
				(ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mListView = (ListView) findViewById(R.id.daren_list);
		// The footer is added before any adapter is set, which older ListView versions require.
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// lastItemCount is one past the last visible position, so it equals the item count
			// exactly when the footer row is on screen.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 rows plus the footer, totalItemCount is 21; if the first visible
				// position is 14 and 7 items show, lastItemCount is 21, so stopping there requests
				// the next page.
				if (scrollState == SCROLL_STATE_IDLE && !isDataEnd &&
						lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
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
		// Page 1 is requested at once, and handleMessage dismisses the loading view when the reply
		// or failure arrives.
		showLoadingView(false);
		getDataFromServer();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// load the next page
		case 1000:
			// The flag is raised before the request goes out, so repeated triggers during it are
			// ignored.
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			addMoreData();
			break;
		// first page failed
		case Constants.WHAT_DAREN_FAIL:
			dismissLoadingView();
			// Only a pull sets the flag for a first-page request, so the initial load from init
			// skips this and leaves the flag false.
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		// first page loaded
		case Constants.WHAT_DAREN_SUCC:
			dismissLoadingView();
			dataBean = (DarenTotalDataBean) msg.obj;
			if (dataBean != null && dataBean.getDarens() != null) {
				// A full page of 20 keeps loading open; a page of 13 marks the end and hides the
				// footer.
				isDataEnd = (dataBean.getDarens().size() < LIMIT);
				if (isLoadingFlag) {
					mPullToRefreshLayout.setRefreshComplete();
					isLoadingFlag = false;
				}
				if (dataBean.getDarens().size() > 0) {
					// A first page replaces all rows instead of appending, and setAdapter
					// reattaches the list to the adapter.
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					noDataView.setVisibility(View.GONE);
				} else {
					adapterData.clear();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					noDataView.setVisibility(View.VISIBLE);
				}
			} else {
				// A reply with no bean or no list is handled as a first-page failure.
				mHandler.sendEmptyMessage(Constants.WHAT_DAREN_FAIL);
			}
			break;
		// next page loaded
		case Constants.WHAT_MORE_DAREN_SUCC:
			dataBean = (DarenTotalDataBean) msg.obj;
			if (dataBean != null && dataBean.getDarens() != null) {
				isDataEnd = (dataBean.getDarens().size() < LIMIT);
				mFooterViewProgress.setVisibility(View.GONE);
				mFooterViewText.setEnabled(true);
				mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
				isLoadingFlag = false;
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				if (dataBean.getDarens().size() > 0) {
					// Appends to the list the adapter already holds, then notifies it so existing
					// rows stay in place.
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
				}
			} else {
				// A missing bean or list on a next-page reply resets the footer through the
				// failure case.
				mHandler.sendEmptyMessage(Constants.WHAT_MORE_DAREN_FAIL);
			}
			break;
		// next page failed
		case Constants.WHAT_MORE_DAREN_FAIL:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		}
		// Each code is also passed to the superclass after local handling, and its result is
		// returned.
		return super.handleMessage(msg);
	}

	private void getDataFromServer() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		// "pageno" carries the page size; "page" carries the page number.
		params.put("pageno", "" + LIMIT);
		APIs.getInstance(this).getbomeidarenAPI(mHandler, params);
	}

	/*
	 * use this method must use (!isLoadingFlag)value limit etc.
	 */
	private void addMoreData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for one past the last reply's page, so after page 3 it requests 4; with no reply
		// yet it asks for page 1.
		params.put("page", "" + (dataBean != null ? dataBean.getPage() + 1 : 1));
		params.put("pageno", "" + LIMIT);
		APIs.getInstance(this).getbomeidarenAPI(mHandler, params);
	}

	/**
	 * Flattens the current page into maps under the keys DarenAdapter.getView reads; callers check
	 * that dataBean and its list are non-null first.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempList =
				new ArrayList<HashMap<String, Object>>();
		for (DarenDataBean bean : dataBean.getDarens()) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("uid", bean.getUid());
			tempMap.put("nick", bean.getNick());
			tempMap.put("avatar", bean.getAvatar());
			tempMap.put("city", bean.getCity());
			tempMap.put("title", bean.getTitle());
			tempMap.put("is_verify", bean.getIs_verify());
			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull during a running load is ended at once instead of starting a second request.
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			isLoadingFlag = true;
			getDataFromServer();
		}
	}
}
