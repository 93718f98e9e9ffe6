/*
 * Shows the doctors of one hospital, whose id and name arrive as the hid and hname intent extras,
 * in a list with pull-to-refresh and a tap-to-load-more footer. Requests are Volley POSTs to the
 * hospital-doctors API. Each callback stores the response in dataBean, sets isDataEnd and posts a
 * message code to mHandler. handleMessage then updates the views: 2000 and 2001 end a first load
 * or refresh, 1000 starts a next-page load, and 3000 and 3001 end it. isLoadingFlag keeps a
 * refresh and a next-page load from running at the same time.
 */
package com.galratra.spreadbeauty.index;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galratra.spreadbeauty.bean.DoctorListDataBaseBean;
import com.galratra.spreadbeauty.bean.DoctorListDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoctorListActivity extends SubPageFragmentActivity implements OnRefreshListener {
	private PullToRefreshLayout mPullToRefreshLayout = null;
	private RequestQueue mQueue;
    private DoctorListAdapter adapter;
    private LinearLayout mFooterView;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    private RelativeLayout mFooterViewLayout;
    private ListView mListView;
    private View noDataView;
    
    /**
     * Holds only the latest response; getAdapterData reads it right after 2000 or 3000, so each
     * callback sets it before sending that message.
     */
    private DoctorListDataBaseBean dataBean;
    /**
     * All rows shown so far; its size also decides the next page number.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<>();
    
    /**
     * True while a pull refresh or a footer load is in flight and cleared by every completion
     * message; the first load started from init does not set it.
     */
    private boolean isLoadingFlag = false;
    /**
     * True once a page came back with fewer than 20 doctors, which hides the footer.
     */
    private boolean isDataEnd = false;
    private String hid = "";
    private String hname = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list_view);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatch threads before the activity goes away.
		mQueue.stop();
		super.onDestroy();
	}

	private void init(){
		setTitle("全部医生");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // 是否显示图标
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        
        // hid is sent as the request parameter, and hname is copied into every row for the doctor
        // detail screen.
        hid = getIntent().getStringExtra("hid");
        hname = getIntent().getStringExtra("hname");
        
        messageDialog = new MessageDialog(this);
		
		mQueue = Volley.newRequestQueue(this);
		adapter = new DoctorListAdapter(this);

		// 获取refresh_layout控件
		mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.doctorPullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		//无数据提示
		noDataView = findViewById(R.id.doctor_nodata);
        noDataView.setVisibility(View.GONE);
        
        //加载更多
        mFooterView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        // The footer stays hidden until the first successful response shows whether more pages
        // exist.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a load runs; message 1000 switches the footer to its busy
				// state and starts addMoreData.
				if (!isLoadingFlag){
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
        
        mListView = (ListView)findViewById(R.id.doctor_list);
        mListView.addFooterView(mFooterView);
		// The first page is fetched straight away, and its result arrives as message 2000 or 2001.
		showLoadingView(false);
        getDataFromServer();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Success of a first load or refresh: rows are rebuilt from this one page and the adapter
		// is set again, so any pages appended earlier are dropped.
		case 2000:
			dismissLoadingView();
			if (isLoadingFlag){
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			if (adapterData.size() == 0){
				noDataView.setVisibility(View.VISIBLE);
			}else{
				noDataView.setVisibility(View.GONE);
			}
			// For example, 20 doctors returned means more may exist and the footer shows; 7
			// returned hides it.
			mFooterViewLayout.setVisibility(isDataEnd ? View.GONE : View.VISIBLE);
			break;
		// Failure keeps the current rows and only ends the loading indicators.
		case 2001:
			dismissLoadingView();
			if (isLoadingFlag){
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		// Next page arrived: rows are appended to the same list the adapter already holds, then
		// notifyDataSetChanged redraws it.
		case 3000:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			this.isLoadingFlag = false;
			
			if (isDataEnd){
				mFooterViewLayout.setVisibility(View.GONE);
			}else{
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			adapterData.addAll(getAdapterData());
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
		// Next page failed: the footer returns to its idle label so the user can tap again, and no
		// rows change.
		case 3001:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			this.isLoadingFlag = false;
			break;
		// The flag is set before the request goes out, so further taps and pulls are ignored until
		// 3000 or 3001.
		case 1000:
			this.isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			addMoreData();
			break;
		}
		return super.handleMessage(msg);
	}
	
	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getGetHospitalDoctorsAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		// The first page is requested without a page parameter.
		params.put("hid", hid);
		GsonRequest<DoctorListDataBaseBean> gsonRequest = new GsonRequest<DoctorListDataBaseBean>(this , Request.Method.POST, url,
                DoctorListDataBaseBean.class, new Response.Listener<DoctorListDataBaseBean>() {
				@Override
				public void onResponse(DoctorListDataBaseBean baseBean) {
					dataBean = baseBean;
					// 20 is treated as the page size, so a shorter page marks the end; getData()
					// must return a list here or this line throws.
					isDataEnd = (dataBean.getData().size() < 20);
					mHandler.sendEmptyMessage(2000);
				}
			},
			new GsonErrorListener(this) {
				@Override
				public void onGsonErrorRespinse(VolleyError error) {
					mHandler.sendEmptyMessage(2001);
				}
			}, params);
		mQueue.add(gsonRequest);
	}
	
	private void addMoreData(){
		String url = ((GlobalVariable) getApplication()).getGetHospitalDoctorsAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", hid);
		// 下一页页码
		params.put("page", "" + (adapterData.size() / 20 + 1));
		GsonRequest<DoctorListDataBaseBean> gsonRequest = new GsonRequest<DoctorListDataBaseBean>(this , Request.Method.POST, url,
                DoctorListDataBaseBean.class, new Response.Listener<DoctorListDataBaseBean>() {
				@Override
				public void onResponse(DoctorListDataBaseBean baseBean) {
					dataBean = baseBean;
					isDataEnd = (dataBean.getData().size() < 20);
					mHandler.sendEmptyMessage(3000);
				}
			},
			new GsonErrorListener(this) {
				@Override
				public void onGsonErrorRespinse(VolleyError error) {
					mHandler.sendEmptyMessage(3001);
				}
			}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Maps each doctor of the latest response to the keys DoctorListAdapter reads, adding the
	 * hospital name from the intent to every row.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData(){
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();
		for(DoctorListDataBean bean : dataBean.getData()){
			HashMap<String, Object> tempMap = new HashMap<>();
			tempMap.put("did", bean.getDid());
			tempMap.put("name", bean.getName());
			tempMap.put("avatar", bean.getAvatar());
			tempMap.put("type", bean.getType());
			tempMap.put("qualification", bean.getQualification());
			tempMap.put("hname", hname);
			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull while another load runs ends the pull indicator at once without sending a second
		// request.
		if (isLoadingFlag){
			mPullToRefreshLayout.setRefreshComplete();
		}else{
			this.isLoadingFlag = true;
			getDataFromServer();
		}
	}

}
