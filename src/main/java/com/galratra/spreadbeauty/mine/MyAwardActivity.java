/*
 * Shows a list of awards. On create it reads the award source and, for source 2, an event id from
 * the launching intent, shows a loading view and asks APIs for the list, passing this activity's
 * mHandler. The reply comes back in handleMessage: code 2000 carries a UserAwardListBaseBean whose
 * data goes to MyAwardAdapter, and code 2001 only hides the loading view. When a claim screen
 * started from the adapter returns RESULT_OK, the row at the returned position is marked status 1
 * and redrawn.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.UserAwardDataBean;
import com.galratra.spreadbeauty.bean.UserAwardListBaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAwardActivity extends SubPageFragmentActivity {

	private ListView mListView;// 列表控件
	private List<UserAwardDataBean> adapterData = new ArrayList<UserAwardDataBean>();// 列表数据
	private MyAwardAdapter adapter;// 列表的adapter
	private LinearLayout mFooterView;// 列表的footerview
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	/**
	 * Award source from the intent extra "from_where", 0 when absent; it is sent as "awardsource"
	 * and also passed to the API call itself.
	 */
	private int from_where = 0;
	private RelativeLayout noDataLayout;
	private String act_id;
	/**
	 * Set only by message 2000, just before showData reads it.
	 */
	private UserAwardListBaseBean baseBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_award_list_view);
		init();
	}

	private void init() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setTitle("我的奖品");

		from_where = getIntent().getIntExtra("from_where", 0);
		act_id = getIntent().getStringExtra("act_id");
		mListView = (ListView) findViewById(R.id.my_award_list);
		noDataLayout = (RelativeLayout) findViewById(R.id.my_award_nodata);
		noDataLayout.setVisibility(View.GONE);
		adapter = new MyAwardAdapter(this);
		// Both reply codes 2000 and 2001 dismiss this loading view.
		showLoadingView(true);
		// 请求参数：奖品来源，来源为2时附带act_id
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("awardsource", "" + from_where);

		// Only source 2 adds the event id under key "eid".
		if (from_where == 2) {
			params.put("eid", act_id);
		}
		APIs.getInstance(this).getMyAwardListAPI(this.mHandler, params,
				from_where);
	}

	// 显示数据
	private void showData() {
		// The adapter is attached only for a non-empty list, so an empty reply leaves the ListView
		// without an adapter and shows the no-data layout instead.
		adapterData = baseBean.getData();
		if (adapterData.size() > 0) {
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
		} else {
			// 显示没有数据
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 加载奖品列表成功
		case 2000:
			dismissLoadingView();
			baseBean = (UserAwardListBaseBean) msg.obj;
			showData();
			break;
		case 2001:
			dismissLoadingView();
			break;
		}
		// Every message, handled or not, is also passed to the superclass.
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The position comes back from the adapter's claim button, so it indexes the list the
		// adapter showed.
		if (RESULT_OK == resultCode) {
			// 更新该条奖品的状态:已领取
			int position = data.getIntExtra("position", -1);
			// -1 is the default when the result has no "position" extra, so nothing is updated.
			if (position != -1) {
				// The adapter's list is the same object as adapterData, so this change plus
				// notifyDataSetChanged redraws the row as claimed ("已领取") with its button
				// disabled.
				adapter.getData().get(position).setAwardstatus(1);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
