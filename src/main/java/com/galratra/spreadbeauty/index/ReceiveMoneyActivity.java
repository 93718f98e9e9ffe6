/*
 * Shows the current user's queue-for-money status: a header with notice, totals and status text
 * above a list of ranked users. getDataFromServer sends the user's uid to APIs.getQueueMoneyInfo
 * with mHandler. The reply arrives as message 2000 carrying a ReceiveMoneyDataBean, and initView
 * fills the header and list from it; 2001 only removes the loading view. The fetch runs at
 * creation and again whenever the activity receives a new intent with the receiveMoney extra, and
 * an action-bar item opens QueueInfoActivity.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.ReceiveMoneyDataBean;
import com.galratra.spreadbeauty.bean.ReceiveMoneyUserBean;
import com.galratra.spreadbeauty.mine.MyOrderActivity;
import com.galratra.spreadbeauty.mine.QueueInfoActivity;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveMoneyActivity extends SubPageFragmentActivity {
	
	private ListView mListView;
	private RelativeLayout mHeaderView;
	private View ll_my_queue_tip;
	
	private LinearLayout receive_info_layout;
	private TextView receive_money_status;
	private ImageView iv_tip_head;
	private TextView tv_allcount,tv_exchangedcount;
	private TextView receive_money_btn,receive_rule_btn,notice;
	private LinearLayout no_receive_layout;
	
	private MenuItem btnQueueCode;
	private ReceiveMoneyDataBean dataBean;
	private ReceiveMoneyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_money_view);
		
		init();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents carrying the receiveMoney extra trigger a reload; any other new intent
		// leaves the current data.
		if (intent.hasExtra("receiveMoney")) {
			getDataFromServer();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the value onOptionsItemSelected checks before opening the queue info
		// screen.
		btnQueueCode = menu.add(Menu.NONE, 100, Menu.NONE, "排队码");
		btnQueueCode.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		btnQueueCode.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (100 == item.getItemId()) {
			Intent it = new Intent(this, QueueInfoActivity.class);
			startActivity(it);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		setTitle("排队领钱");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		mHeaderView = (RelativeLayout)LayoutInflater.from(ReceiveMoneyActivity.this).inflate(R.layout.receive_money_header, null);
		// The header stays hidden until initView runs with data from the server.
		mHeaderView.setVisibility(View.GONE);
		
		no_receive_layout = (LinearLayout)mHeaderView.findViewById(R.id.no_receive_layout);
		no_receive_layout.setVisibility(View.GONE);
		
		receive_info_layout = (LinearLayout)mHeaderView.findViewById(R.id.receive_info_layout);
		
		iv_tip_head = (ImageView)mHeaderView.findViewById(R.id.iv_tip_head);
		ll_my_queue_tip = mHeaderView.findViewById(R.id.ll_my_queue_tip);
		receive_money_status = (TextView)mHeaderView.findViewById(R.id.receive_money_status);
		tv_allcount = (TextView)mHeaderView.findViewById(R.id.tv_allcount);
		tv_exchangedcount = (TextView)mHeaderView.findViewById(R.id.tv_exchangedcount);
		receive_money_btn = (TextView)mHeaderView.findViewById(R.id.receive_money_btn);
		// The button's text is replaced in code, and the button opens MyOrderActivity.
		receive_money_btn.setText("查看预约");
		receive_money_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceiveMoneyActivity.this, MyOrderActivity.class);
				// 回到已打开的我的预约并刷新(MyOrderActivity.onNewIntent)
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("myOrder", true);
				startActivity(intent);
			}
		});
		receive_rule_btn = (TextView)mHeaderView.findViewById(R.id.receive_rule_btn);
		receive_rule_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceiveMoneyActivity.this, HomeWebView.class);
				intent.putExtra("url", "http://www.app.example/lineuprule/1.html");
				intent.putExtra("title", "排队规则");
				startActivity(intent);
			}
		});
		notice = (TextView)mHeaderView.findViewById(R.id.notice);
		
		mListView = (ListView)findViewById(R.id.receive_money_list);
		adapter = new ReceiveMoneyAdapter(ReceiveMoneyActivity.this);
		// The header is attached before any adapter is set, which older platform versions require
		// for ListView headers.
		mListView.addHeaderView(mHeaderView);
		getDataFromServer();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			// msg.obj must be non-null, since initView reads from dataBean straight away.
			dataBean = (ReceiveMoneyDataBean)msg.obj;
			initView();
			dismissLoadingView();
			break;
			
		case 2001:
			dismissLoadingView();
			break;
		}
		return super.handleMessage(msg);
	}
	
	private void initView() {
		mHeaderView.setVisibility(View.VISIBLE);
		//排队领钱公告
		if (!TextUtils.isEmpty(dataBean.getNotice())) {
			notice.setVisibility(View.VISIBLE);
			notice.setText("公告："+dataBean.getNotice());
		}else{
			notice.setVisibility(View.GONE);
		}
		int status = dataBean.getStatus();
		List<ReceiveMoneyUserBean> rankusers = dataBean.getRankusers();
		
		// There are three outcomes based on rankusers. An empty list shows the no-queue layout
		// with status text. A non-empty list shows the counts and the users. Null matches neither
		// branch, so only the header's visibility and notice change and the list keeps what it
		// had.
		if (rankusers != null && rankusers.size() == 0) {
			// INVISIBLE rather than GONE keeps the space the counts occupy.
			tv_allcount.setVisibility(View.INVISIBLE);
			tv_exchangedcount.setVisibility(View.INVISIBLE);
			no_receive_layout.setVisibility(View.VISIBLE);
			ll_my_queue_tip.setVisibility(View.GONE);
			// status picks the message. 0 also hides the button and 1 to 4 show it; any other
			// value leaves the text and the button as they were.
			switch (status) {
			case 0:
				receive_money_status.setText(R.string.receive_money_status0);
				receive_money_btn.setVisibility(View.GONE);
				break;
			case 1:
				receive_money_status.setText(R.string.receive_money_status1);
				receive_money_btn.setVisibility(View.VISIBLE);
				break;
			case 2:
				receive_money_status.setText(R.string.receive_money_status2);
				receive_money_btn.setVisibility(View.VISIBLE);
				break;
			case 3:
				receive_money_status.setText(R.string.receive_money_status3);
				receive_money_btn.setVisibility(View.VISIBLE);
				
				break;
			case 4:
				receive_money_status.setText(R.string.receive_money_status4);
				receive_money_btn.setVisibility(View.VISIBLE);
				break;
			}
			
			// An empty list is bound so the header still shows, above no rows.
			adapter.setData(new ArrayList<ReceiveMoneyUserBean>());
			mListView.setAdapter(adapter);
		}else if (rankusers != null && rankusers.size() > 0) {
			// rankinfo must be present whenever rankusers is non-empty, because its counts are
			// read without a check.
			tv_allcount.setText("共有"+dataBean.getRankinfo().getAllcount()+"号排队");
			tv_exchangedcount.setText("已兑换"+dataBean.getRankinfo().getExchangedcount()+"个号");
			tv_allcount.setVisibility(View.VISIBLE);
			tv_exchangedcount.setVisibility(View.VISIBLE);
			no_receive_layout.setVisibility(View.GONE);
			ll_my_queue_tip.setVisibility(View.VISIBLE);
			
			adapter.setData(dataBean.getRankusers());
			mListView.setAdapter(adapter);
		}
	}
	
	private void getDataFromServer() {
		// The method returns without a request, and without the loading view, when the login
		// data, user info or uid is null.
		LoginDataBean loginData = ((GlobalVariable)getApplication()).getLoginData();
		if (loginData == null || loginData.getUser_info() == null || loginData.getUser_info().getUid() == null) {
			return;
		}
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", loginData.getUser_info().getUid());
		APIs.getInstance(this).getQueueMoneyInfo(mHandler, params);
	}
}
