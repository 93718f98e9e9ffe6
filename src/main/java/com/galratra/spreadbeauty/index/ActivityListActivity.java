/*
 * Shows the list of activities loaded from the server and sends a tap on a row to whatever step
 * the server reports for it. Requests go through APIs with mHandler. Replies come back to
 * handleMessage as message codes: a list reply rebuilds the adapter rows from dataBean, and a
 * status reply acts on one row. Both onResume and pull-to-refresh call getDataFromServer.
 * isLoadingFlag ties a refresh to its reply so the indicator is closed once. The click handler and
 * the reply handler share dataBean and both index it by list position.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ExhibitionArrayDataBean;
import com.galratra.spreadbeauty.bean.ExhibitionDataBean;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.bean.SubExStatusDataBean;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ActivityListActivity extends SubPageFragmentActivity implements OnRefreshListener {
	
	public static int LIMIT = 20;
	
	private ActivityListAdapter adapter;
	
	/**
	 * Holds the latest reply with a list and stays null until the first successful load. Rows are built
	 * from getExhibition() in the same order, so a list position is also an index into this list.
	 */
	private ExhibitionArrayDataBean dataBean;
	
	private PullToRefreshLayout mPullToRefreshLayout = null;

	private ListView mListView;
	
	
	private LinearLayout mFooterView;
	
	private RelativeLayout mFooterViewLayout;
	private ProgressBar mFooterViewProgress;
	
	private TextView mFooterViewText;
	
	/**
	 * Holds the row maps shown by the adapter. setData hands this same list to the adapter, so
	 * changes made here appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	/**
	 * True while a pull-to-refresh request is in flight. It is set in onRefreshStarted and
	 * cleared, together with setRefreshComplete, by the list-loaded or list-failed code.
	 */
	private boolean isLoadingFlag = false;
	private RelativeLayout noDataView;
	
	private boolean isDataEnd = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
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
		// Reloads every time the screen comes to the front, not only when it is created.
		showLoadingView(false);
		getDataFromServer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init(){
		setTitle("活动");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_list_PullToRefreshLayout);
        // Any child of the layout can start a pull, and the pull reaches this activity through
        // onRefreshStarted.
        ActionBarPullToRefresh.from(this)
        .allChildrenArePullable()
        .listener(this)
        .setup(mPullToRefreshLayout);
		adapter = new ActivityListAdapter(ActivityListActivity.this);
		// Stays hidden until a list reply arrives with no entries.
		noDataView = (RelativeLayout) findViewById(R.id.activity_list_nodata);
		noDataView.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.activity_list_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A status check needs a user id. Guests are sent to LoginActivity instead, and no
				// request is made.
				if(((GlobalVariable)getApplication()).isLogin()){
					showLoadingView(false);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", ((GlobalVariable)getApplication()).getLoginData().getUser_info().getUid());
					// Optional parameters are sent only when present: subeid and eid when
					// non-empty, and stime when the start time is not 0.
					if(StringUtils.isNotEmpty(dataBean.getExhibition().get(position).getSubeid())){
						params.put("subeid", dataBean.getExhibition().get(position).getSubeid());
					}
					if(StringUtils.isNotEmpty(dataBean.getExhibition().get(position).getEid())){
						params.put("eid", dataBean.getExhibition().get(position).getEid());
					}
					if(dataBean.getExhibition().get(position).getSubexstarttime() != 0){
						params.put("stime", ""+dataBean.getExhibition().get(position).getSubexstarttime());
					}
					// The row index travels with the request. The reply handler reads it back
					// through SubExStatusDataBean.getPosition() to find the row in dataBean and
					// adapterData, so it must stay the list position.
					params.put("position", ""+position);
					APIs.getInstance(ActivityListActivity.this).getsubexstatusAPI(mHandler,params);
				}else{
					Intent intent = new Intent(ActivityListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// exhibition list loaded
			case Constants.WHAT_EXHIBITION_SUCC:
				dismissLoadingView();
				// A null reply or null list is re-sent as the failure code, so the loading view
				// and the refresh are ended in one place, and dataBean keeps the rows still shown.
				if(msg.obj == null || ((ExhibitionArrayDataBean) msg.obj).getExhibition() == null){
					mHandler.sendEmptyMessage(Constants.WHAT_EXHIBITION_FAIL);
					break;
				}
				dataBean = (ExhibitionArrayDataBean) msg.obj;
				isDataEnd = true;
				if(dataBean.getExhibition().size() > 0){
					if(isLoadingFlag){
						mPullToRefreshLayout.setRefreshComplete();
						isLoadingFlag = false;
					}
					// Each load rebuilds all rows from the new reply rather than merging, so it
					// replaces the whole list. The first load attaches the adapter, and later
					// loads only notify it.
					adapterData = getAdapterData();
		        	adapter.setData(adapterData);
		        	if(mListView.getAdapter() != null){
		        		adapter.notifyDataSetChanged();
		        	}else{
		        		mListView.setAdapter(adapter);
		        	}
		        	mListView.setVisibility(View.VISIBLE);
		        	noDataView.setVisibility(View.GONE);
				}else{
					if(isLoadingFlag){
						mPullToRefreshLayout.setRefreshComplete();
						isLoadingFlag = false;
					}
					// Clearing the shared list also empties the adapter. The no-data view is then
					// shown over the empty list.
					adapterData.clear();
		        	adapter.setData(adapterData);
		        	if(mListView.getAdapter() != null){
		        		adapter.notifyDataSetChanged();
		        	}else{
		        		mListView.setAdapter(adapter);
		        	}
		        	mListView.setVisibility(View.VISIBLE);
		        	noDataView.setVisibility(View.VISIBLE);
				}
				break;
			// exhibition list failed
			case Constants.WHAT_EXHIBITION_FAIL:
				dismissLoadingView();
				if(isLoadingFlag){
					mPullToRefreshLayout.setRefreshComplete();
					isLoadingFlag = false;
				}
				break;
			// sub-exhibition status loaded
			case Constants.WHAT_GET_SUB_EX_STATUS_SUCC:
				dismissLoadingView();
				SubExStatusDataBean statusBean = (SubExStatusDataBean) msg.obj;
				// The server's status4app for the tapped row picks the branch. Any other value
				// does nothing beyond closing the loading view.
				switch(statusBean.getStatus4app()){
				case 0:
					// The sign-up page opens only when both the sign-up URL and eid exist. The
					// query appends uid, the session token as p1, and eid; for example, uid 7,
					// token abc and eid 3 give signupurl followed by ?uid=7&p1=abc&eid=3.
					if(StringUtils.isNotEmpty(dataBean.getExhibition().get(statusBean.getPosition()).getSignupurl()) 
							&& StringUtils.isNotEmpty(dataBean.getExhibition().get(statusBean.getPosition()).getEid())){
						Intent intent = new Intent(ActivityListActivity.this, HomeWebView.class);
			    	    String uid = ((GlobalVariable)getApplication()).getLoginData().getUser_info().getUid();
					    String token = ((GlobalVariable)getApplication()).getToken();
					    String eid = dataBean.getExhibition().get(statusBean.getPosition()).getEid();
					    String url = dataBean.getExhibition().get(statusBean.getPosition()).getSignupurl()+"?uid="+uid+"&p1="+token+"&eid="+eid;
			    	    intent.putExtra("url",url);
			    	    ShareDataBean _shareDatabean= dataBean.getExhibition().get(statusBean.getPosition()).getShareInfo();
			    	    // Sharing is offered only when all four share fields are non-empty.
			    	    // Otherwise the page opens without canShare or the title extra.
			    	    if(_shareDatabean!= null && StringUtils.isNotEmpty(_shareDatabean.getShareTitle())
			    	    		&& StringUtils.isNotEmpty(_shareDatabean.getShareUrl())
			    	    		&& StringUtils.isNotEmpty(_shareDatabean.getShareText())
			    	    		&& StringUtils.isNotEmpty(_shareDatabean.getSharePicUrl())){
			    	    	intent.putExtra("canShare",true);
			    	    	intent.putExtra("title","活动详情");
			    	    	intent.putExtra("shareInfo",dataBean.getExhibition().get(statusBean.getPosition()).getShareInfo());
			    	    }
			        	startActivity(intent);
					}
					break;
				case 1:
					// Writes the server's new currenttime and subexstarttime, and the boot-clock second
					// they arrived at, into the row map so that the adapter recomputes that row's
					// countdown on the next bind.
					adapterData.get(statusBean.getPosition()).put("currenttime", statusBean.getCurrenttime());
					adapterData.get(statusBean.getPosition()).put("subexstarttime", statusBean.getSubexstarttime());
					adapterData.get(statusBean.getPosition()).put("elapsedRealtime", SystemClock.elapsedRealtime()/1000);
					adapter.notifyDataSetChanged();
					messageDialog.showDialogMessage(statusBean.getTip());
					break;
				case 2:
					 // Passes type 2, the subeid from the status reply and the row's eid to
					 // ShakeActivity.
					 Intent intent = new Intent(ActivityListActivity.this, ShakeActivity.class);
			    	 intent.putExtra("type",2);
			    	 intent.putExtra("subeid",statusBean.getSubeid());
			         intent.putExtra("eid",dataBean.getExhibition().get(statusBean.getPosition()).getEid());
			    	 startActivity(intent);
					break;
				case 3:
					messageDialog.showDialogMessage(statusBean.getTip());
					break;
				case 4:
					messageDialog.showDialogMessage(statusBean.getTip());
					break;
				}
				break;
			// sub-exhibition status failed
			case Constants.WHAT_GET_SUB_EX_STATUS_FAIL:
				dismissLoadingView();
				break;		
		}
		// Every code, handled or not, is also passed on to the superclass handler.
		return super.handleMessage(msg);
	}
	
	/**
	 * The reply comes later through mHandler as the list-loaded or list-failed code. The adapter
	 * also calls this when a countdown ends.
	 */
	public void getDataFromServer(){
		APIs.getInstance(this).getexhibitionAPI(mHandler);
	}

	
	private void addMoreData() {
		
	}
	
	private ArrayList<HashMap<String, Object>> getAdapterData(){
		// One boot-clock second is taken once per rebuild and stored in every row as
		// elapsedRealtime, so all rows share the same reference when the adapter adds it to each
		// row's time gap. Because it counts time since boot, changing the device clock does not
		// move it.
		long elapsedSeconds = SystemClock.elapsedRealtime()/1000;
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for(ExhibitionDataBean bean :dataBean.getExhibition()){
			// Keys and value types must match what ActivityListAdapter.getView reads and casts:
			// String for imgurl and name, Long for the times, and Integer for joinedcount and
			// status4app. A mismatch throws ClassCastException.
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("eid", bean.getEid());
			tempMap.put("name", bean.getName());
			tempMap.put("imgurl", bean.getImgurl());
			tempMap.put("signupurl", bean.getSignupurl());
			tempMap.put("status", bean.getStatus());
			tempMap.put("joinedcount",bean.getJoinedcount());
			tempMap.put("currenttime", bean.getCurrenttime());
			tempMap.put("subexstarttime", bean.getSubexstarttime());
			tempMap.put("starttime",bean.getStarttime());
			tempMap.put("endtime",bean.getEndtime());
			tempMap.put("elapsedRealtime", elapsedSeconds);
			tempMap.put("status4app", bean.getStatus4app());
			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull during a running refresh only closes the indicator and sends no second request.
		if(isLoadingFlag){
			mPullToRefreshLayout.setRefreshComplete();
		}else{
			isLoadingFlag = true;
			getDataFromServer();
		}
	}
}
