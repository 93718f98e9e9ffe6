/*
 * Shows the logged-in user's withdrawal history in a pull-to-refresh list, with a share menu item
 * when the server supplies complete share data. init builds the views and requests records through
 * APIs.getCashRecords with mHandler. handleMessage receives 2000, with a CashRecordsBean in
 * msg.obj, or 2001 on failure. isLoadingFlag marks a pull-to-refresh in progress, so another pull
 * or a footer tap starts no second request. Both result codes clear the flag.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CashRecordsBean;
import com.galratra.spreadbeauty.bean.CashRecordsItemBean;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @Description: 提现记录页面
 */

public class CashRecordsActivity extends SubPageFragmentActivity implements OnRefreshListener{

	/**
	 * Null until the options menu is created. The response may arrive first, so handleMessage
	 * checks it for null.
	 */
	private MenuItem menu_share;

	private CashRecordsAdapter adapter;
	
	private View noDataView;

	/**
	 * When a response has no history, this keeps its earlier list and that list is handed to the
	 * adapter again.
	 */
	private ArrayList<CashRecordsItemBean> history;
	private LinearLayout mFooterView;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private RelativeLayout mFooterViewLayout;
	private ListView mListView;
	private PullToRefreshLayout mPullToRefreshLayout = null;

	/**
	 * True only while a request started by pull-to-refresh is outstanding. The first load uses the
	 * loading view instead.
	 */
	private boolean isLoadingFlag = false;
	private boolean isDataEnd = false;
	
	/**
	 * Set only from a response. Sharing is offered only when its picture URL, text, title and URL
	 * are all non-empty.
	 */
	private ShareDataBean shareInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash_records);

		history = new ArrayList<CashRecordsItemBean>();

		init();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_share, menu);
		menu_share = menu.findItem(R.id.menu_share);

		if (menu_share != null) {
			// Starts visible. handleMessage hides it when a response lacks complete share data.
			menu_share.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A tap does nothing beyond the superclass call until share data with all four fields has
		// arrived.
		if (R.id.menu_share == item.getItemId() && shareInfo!=null) {
			if (StringUtils.isNotEmpty(shareInfo.getSharePicUrl())
					&& StringUtils.isNotEmpty(shareInfo.getShareText())
					&& StringUtils.isNotEmpty(shareInfo.getShareTitle())
					&& StringUtils.isNotEmpty(shareInfo.getShareUrl())) {
				showShareDialog(shareInfo);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		setTitle("提现记录");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// 弹出层
		createShareDialog("分享到");
		adapter = new CashRecordsAdapter(this);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.cashRecordsPullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
		noDataView = findViewById(R.id.cash_records_nodata);
		noDataView.setVisibility(View.GONE);
		// 设置上拉刷新内容显示
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					// No case for code 1000 appears in this class's handleMessage, so the message
					// only reaches the superclass.
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		mListView = (ListView)findViewById(R.id.cash_records_list);
		mListView.addFooterView(mFooterView);
		
		// Only the first load shows the loading view. Later loads go through onRefreshStarted.
		showLoadingView(false);
		getCashRecordsInfo();
	}

	private void getCashRecordsInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(
				"uid",
				((GlobalVariable) getApplication()).getLoginData()
						.getUser_info().getUid());
		APIs.getInstance(this).getCashRecords(mHandler, params);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			dismissLoadingView();
			// Ends the pull-to-refresh indicator only when a refresh started this load.
			if(isLoadingFlag){
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			CashRecordsBean recordsBean = (CashRecordsBean)msg.obj;
			// The menu item is shown only when all four share fields are non-empty and the menu
			// already exists. Otherwise it is hidden and shareInfo keeps its earlier value.
			if (recordsBean != null && recordsBean.getShareInfo()!=null && StringUtils.isNotEmpty(recordsBean.getShareInfo().getSharePicUrl())
					&& StringUtils.isNotEmpty(recordsBean.getShareInfo().getShareText())
					&& StringUtils.isNotEmpty(recordsBean.getShareInfo().getShareTitle())
					&& StringUtils.isNotEmpty(recordsBean.getShareInfo().getShareUrl())
					&& menu_share != null) {
				menu_share.setVisible(true);
				shareInfo = recordsBean.getShareInfo();
			} else if (menu_share != null) {
				menu_share.setVisible(false);
			}
			// A null or empty history shows the no-data view in place of the list.
			if (recordsBean.getHistory()==null
					|| recordsBean.getHistory().size()==0) {

				noDataView.setVisibility(View.VISIBLE);
				
			} else {
				noDataView.setVisibility(View.GONE);
				history = recordsBean.getHistory();
				shareInfo = recordsBean.getShareInfo();
			}
			adapter.setData(history);
			mListView.setAdapter(adapter);
			mListView.setVisibility(View.VISIBLE);

			break;
		// On failure both the list and the no-data view are hidden, and the share item is hidden
		// too.
		case 2001:
			dismissLoadingView();
			noDataView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			if(isLoadingFlag){
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			if (menu_share != null) {
				menu_share.setVisible(false);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onRefreshStarted(View view) {
	// 下拉刷新的时候，先判断是否正在下拉加载数据
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();	
		} else {
			isLoadingFlag = true;
			getCashRecordsInfo();
		}

	}
}
