/*
 * Shows one hospital's profile screen. It reads a hospital id from the launching intent, requests
 * the details, and once they arrive builds three tab panes from view stubs: an info pane with
 * introduction photos, doctors and products, a paged list of cases, and a paged list of comments.
 * Request outcomes and this activity's own "load more" requests all pass through handleMessage as
 * numeric codes. The details must arrive first, because both list requests read the hid from
 * dataBean. Each list keeps its own loading and end-of-data flags, footer view and backing list of
 * row maps, and a receiver registered only while resumed patches counts in the loaded cases.
 */
package com.galratra.spreadbeauty.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CaseListDataBean;
import com.galratra.spreadbeauty.bean.HospitalDetailDataBean;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.sale.SaleDetailActivity;
import com.galratra.spreadbeauty.topic.TopicBodyFirstListActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.CacheUtil;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;
import com.galratra.spreadbeauty.widget.PicBrowerActivity;
import com.galratra.spreadbeauty.widget.ProductList;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * 医院主页
 */
public class HospitalDetailActivity extends SubPageFragmentActivity implements OnRefreshListener{

	/**
	 * Page size for both lists. It is sent with each list request and compared with the size of
	 * each returned page to decide whether more pages may follow: with 20, a full page of 20 rows
	 * leaves paging open, while 7 rows marks the end.
	 */
	public static int LIMIT = 20;
	
	private LinearLayout hospital_detail_view;
	private ImageView hospital_avatar;
	private TextView hospital_name;
	private TextView hospital_level;
	private TextView hospital_address;
	private TextView hospital_contactor;
	private TextView hospital_tel;
	private RadioGroup hospital_tabview;
	private MenuItem btnOrder;
	
	private ViewStub info_viewstub;
	private ViewStub case_viewstub;
	private ViewStub evaluation_viewstub;
	private View infoView;
	private View caseView;
	private View evaluationView;
	/**
	 * Filled from the intent in getHospitalDetail; the all-doctors button passes it on to the
	 * doctor list.
	 */
	private String hid = "";		// 商户ID
	private HospitalDetailDataBean dataBean;
	private ListView commentList;
	private HospitalCommentAdapter commentAdapter;
	private View commentsNodataLayout;
	private TextView commentsNodataTip;
	private View commentsNodataProgress;
	/**
	 * Row maps shown by commentAdapter. A first-page result replaces the whole list and later
	 * pages extend it, with the last entry's "createtime" serving as the cursor for the next page.
	 */
	private ArrayList<HashMap<String, Object>> commentsData = new ArrayList<HashMap<String, Object>>();
	
	private ListView caseList;
	private ListCommonAdapter caseAdapter;
	private View caseNodataLayout;
	private TextView caseNodataTip;
	private View caseNodataProgress;
	/**
	 * Same role for the cases list; it is also the list RefrushReceiver walks to patch counts by
	 * "tid".
	 */
	private ArrayList<HashMap<String, Object>> casesData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Make each tab's first page load only on the first visit to that tab: firstLoadCasesData
	 * covers cases and firstLoadCommentsData covers comments. Later reloads go through pull to
	 * refresh instead.
	 */
	private boolean firstLoadCasesData = true;
	private boolean firstLoadCommentsData = true;
	
	private RefrushReceiver refrushReceiver;
	
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	private LinearLayout mCommentsFooterView;
	private RelativeLayout mCommentsFooterViewLayout;
	private TextView mCommentsFooterViewText;
	private View mCommentsFooterViewProgress;
	/**
	 * The plain flags belong to the cases list and the Comments ones to the comments list. A
	 * loading flag blocks a second request while one is pending; an end flag hides the footer and
	 * stops scroll-triggered paging. The end flags start true so no load more can fire before a
	 * first page has set them from its size.
	 */
	private boolean isLoadingFlag = false;
	private boolean isDataEnd = true;
	private boolean isCommentsLoadingFlag = false;
	private boolean isCommentsDataEnd = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_detail_view);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the one onOptionsItemSelected checks for.
		btnOrder = menu.add(Menu.NONE, 100, Menu.NONE, "预约");
		btnOrder.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		btnOrder.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logged-in users go to TopicBodyFirstListActivity with this hospital's id and name;
		// everyone else is sent to LoginActivity. dataBean is read here, so the item does nothing
		// until the detail response has arrived.
		if(100 == item.getItemId() && dataBean != null){
			if(((GlobalVariable)this.getApplication()).isLogin()){
				Intent it=new Intent(HospitalDetailActivity.this, TopicBodyFirstListActivity.class);
				it.putExtra("order", "");
				it.putExtra("hid", dataBean.getHid());
				it.putExtra("h_name", dataBean.getName());
				this.startActivity(it);
			}else{
				Intent it = new Intent(HospitalDetailActivity.this, LoginActivity.class);
				startActivity(it);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver on every resume, paired with the unregister in onPause, so count
		// updates only arrive while this screen is in front.
		refrushReceiver = new RefrushReceiver(this);
		IntentFilter filter = new IntentFilter("topic_refresh_broadcast");
		registerReceiver(refrushReceiver, filter);
	}

	@Override
	protected void onPause() {
		if (null != refrushReceiver) {
			unregisterReceiver(refrushReceiver);
		}
		super.onPause();
	}

	private void init(){
		setTitle("医院主页");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// The whole content stays hidden until the detail response fills it in initView.
		hospital_detail_view = (LinearLayout)this.findViewById(R.id.hospital_detail_view);
		hospital_detail_view.setVisibility(View.GONE);
		
		hospital_avatar = (ImageView)this.findViewById(R.id.hospital_avatar);
		hospital_name = (TextView)this.findViewById(R.id.hospital_name);
		hospital_level = (TextView)this.findViewById(R.id.hospital_level);
		hospital_address = (TextView)this.findViewById(R.id.hospital_address);
		hospital_contactor = (TextView)this.findViewById(R.id.hospital_contactor);
		hospital_tel = (TextView)this.findViewById(R.id.hospital_tel);
		
		hospital_tabview = (RadioGroup)this.findViewById(R.id.hospital_tabview);
		// Tabs toggle the three panes. The panes only exist after initView, so before then the
		// null checks skip the visibility changes. Choosing cases or comments also starts that
		// tab's one-time first load.
		hospital_tabview.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.info_bt:
					if(infoView != null){
						infoView.setVisibility(View.VISIBLE);
						caseView.setVisibility(View.GONE);
						evaluationView.setVisibility(View.GONE);
					}
					break;
				case R.id.cases_bt:
					if(caseView != null){
						infoView.setVisibility(View.GONE);
						caseView.setVisibility(View.VISIBLE);
						evaluationView.setVisibility(View.GONE);
					}
					getCasesData();
					break;
				case R.id.evaluation_bt:
					if(evaluationView != null){
						infoView.setVisibility(View.GONE);
						caseView.setVisibility(View.GONE);
						evaluationView.setVisibility(View.VISIBLE);
					}
					getCommentsData();
					break;
				}
			}})	;
		info_viewstub = (ViewStub) this.findViewById(R.id.info_viewstub);
		case_viewstub = (ViewStub) this.findViewById(R.id.case_viewstub);
		evaluation_viewstub = (ViewStub) this.findViewById(R.id.evaluation_viewstub);
		
		// Adapters are created here so initView can attach them to the lists it inflates later.
		caseAdapter = new ListCommonAdapter(this);
		commentAdapter = new HospitalCommentAdapter(this);
		
		// The loading view stays up until handleMessage receives 2000 or 2001.
		this.showLoadingView(false);

		getHospitalDetail();
	}
	
	/*
	 * 获取商户详细信息
	 */
	private void getHospitalDetail(){
		// Kept in the field because the all-doctors button reuses it after this request.
		hid = this.getIntent().getStringExtra("hid");
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", hid);
		APIs.getInstance(this).getHospitalDetail(mHandler, params);
	}
	
	/*
	 * 获取用户评论
	 */
	private void getCommentsData() {
		// Shows the no-data area with its spinner while the first page loads; 6000 or 6001 hides
		// them again. commentsNodataLayout exists only after initView, so this must not run before
		// the details arrive.
		if(firstLoadCommentsData){
			firstLoadCommentsData = false;
			commentsNodataLayout.setVisibility(View.VISIBLE);
			commentsNodataProgress.setVisibility(View.VISIBLE);
			getComments();
		}
	}
	
	/*
	 * 获取病例
	 */
	private void getCasesData() {
		if(firstLoadCasesData){
			firstLoadCasesData = false;
			caseNodataLayout.setVisibility(View.VISIBLE);
			caseNodataProgress.setVisibility(View.VISIBLE);
			getHospitalCases();
		}
	}


	/**
	 * Load-more request for comments. It sends the last loaded comment's "createtime" as
	 * "lasttime", so it needs at least one loaded row; that holds because isCommentsDataEnd only
	 * turns false after a non-empty first page. Answered by 6002 or 6003.
	 */
	private void getCommentsMoreData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", dataBean.getHid());
		params.put("lasttime","" + commentsData.get(commentsData.size()-1).get("createtime"));
		params.put("pageno", "" +LIMIT);
		APIs.getInstance(this).getHospitalComments(mHandler, params);
	}
	
	/**
	 * Cases counterpart of the comment load more, using the last case's "createtime"; answered by
	 * 5002 or 5003.
	 */
	private void getCasesMoreData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", dataBean.getHid());
		params.put("lasttime","" + casesData.get(casesData.size()-1).get("createtime"));
		params.put("pageno", "" +LIMIT);
		APIs.getInstance(this).getHospitalCases(mHandler, params);
	}
	
	/**
	 * First page of comments, sent without a cursor. Used by the first tab visit and by pull to
	 * refresh; answered by 6000 or 6001.
	 */
	private void getComments() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", dataBean.getHid());
		params.put("pageno", "" +LIMIT);
		APIs.getInstance(this).getHospitalComments(mHandler, params);
	}
	
	/**
	 * First page of cases, sent without a cursor; answered by 5000 or 5001.
	 */
	private void getHospitalCases() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hid", dataBean.getHid());
		params.put("pageno", "" +LIMIT);
		APIs.getInstance(this).getHospitalCases(mHandler, params);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1000 and 1001 are posted by this activity's footers and scroll listeners to start
		// a load more. The other groups handle request outcomes: 2000s for details, 5000s for
		// cases, 6000s for comments. In each group the even success codes carry data in msg.obj
		// and the odd codes only reset UI state. super.handleMessage always runs afterwards.
		switch(msg.what){
		case 1000: {		// 病例加载更多
			// Set before the request so further footer taps and scroll-idle events are ignored
			// until 5002 or 5003 clears it.
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getCasesMoreData();
			break;
		}
		case 1001: {		// 评论加载更多
			isCommentsLoadingFlag = true;
			mCommentsFooterViewProgress.setVisibility(View.VISIBLE);
			mCommentsFooterViewText.setEnabled(false);
			mCommentsFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getCommentsMoreData();
			break;
		}
		// Detail success: stores the bean and builds every pane, so everything else that reads
		// dataBean depends on this step.
		case 2000: {		// 商户详情
			this.dismissLoadingView();
			dataBean = (HospitalDetailDataBean)msg.obj;
			initView();
			break;
		}
		case 2001: {
			this.dismissLoadingView();
			break;
		}
		// Comments first page, from a first tab visit or a pull to refresh. When the loading flag
		// shows a refresh was running, its indicator is closed here.
		case 6000: {		// 评论》第一页
			commentsNodataLayout.setVisibility(View.GONE);
			commentsNodataProgress.setVisibility(View.GONE);
			if (isCommentsLoadingFlag) {
				((PullToRefreshLayout)evaluationView).setRefreshComplete();
				isCommentsLoadingFlag = false;
			}
			@SuppressWarnings("unchecked")
			List<HospitalDetailDataBean.HospitalCommentDataBean> data = (List<HospitalDetailDataBean.HospitalCommentDataBean>) msg.obj;
			// A null or empty page shows the no-data tip and leaves any comments loaded earlier as
			// they are.
			if(data == null || data.size() == 0){
				commentsNodataLayout.setVisibility(View.VISIBLE);
				commentsNodataTip.setVisibility(View.VISIBLE);
			}else{
				// For example, 20 rows leave isCommentsDataEnd false, so the footer appears on the
				// next scroll; 12 rows set it true.
				isCommentsDataEnd = data.size() < LIMIT ? true : false;
				commentsData = getCommentAdapterData(data);
				commentAdapter.setData(commentsData);
				commentAdapter.notifyDataSetChanged();
			}
			break;
		}
		case 6001: {
			commentsNodataLayout.setVisibility(View.GONE);
			commentsNodataProgress.setVisibility(View.GONE);
			if (isCommentsLoadingFlag) {
				((PullToRefreshLayout)evaluationView).setRefreshComplete();
				isCommentsLoadingFlag = false;
			}
			break;
		}
		// Appends the next comment page and resets the footer, whose visibility then follows the
		// new end flag. msg.obj must be non-null here, since its size is read directly.
		case 6002: {	// 评论>多页
			mCommentsFooterViewProgress.setVisibility(View.GONE);
			mCommentsFooterViewText.setEnabled(true);
			mCommentsFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isCommentsLoadingFlag = false;
			@SuppressWarnings("unchecked")
			List<HospitalDetailDataBean.HospitalCommentDataBean> data = (List<HospitalDetailDataBean.HospitalCommentDataBean>) msg.obj;
			isCommentsDataEnd = data.size() < LIMIT ? true : false;
			commentsData.addAll(getCommentAdapterData(data));
			commentAdapter.setData(commentsData);
			commentAdapter.notifyDataSetChanged();
			if(isCommentsDataEnd){
				mCommentsFooterViewLayout.setVisibility(View.GONE);
			}else{
				mCommentsFooterViewLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 6003: {
			mCommentsFooterViewProgress.setVisibility(View.GONE);
			mCommentsFooterViewText.setEnabled(true);
			mCommentsFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isCommentsLoadingFlag = false;
			break;
		}
		// Cases first page, handled the same way as 6000 but for the cases pane and the cases
		// flags.
		case 5000: {		//病例》第一页
			caseNodataLayout.setVisibility(View.GONE);
			caseNodataProgress.setVisibility(View.GONE);
			if (isLoadingFlag) {
				((PullToRefreshLayout)caseView).setRefreshComplete();
				isLoadingFlag = false;
			}
			@SuppressWarnings("unchecked")
			List<CaseListDataBean> data = (List<CaseListDataBean>) msg.obj;
			if(data == null || data.size() == 0){
				caseNodataLayout.setVisibility(View.VISIBLE);
				caseNodataTip.setVisibility(View.VISIBLE);
			}else{
				isDataEnd = data.size() < LIMIT ? true : false;
				casesData = getCaseAdapterData(data);
				caseAdapter.setData(casesData);
				caseAdapter.notifyDataSetChanged();
			}
			break;
		}
		case 5001: {
			caseNodataLayout.setVisibility(View.GONE);
			caseNodataProgress.setVisibility(View.GONE);
			if (isLoadingFlag) {
				((PullToRefreshLayout)caseView).setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		}
		// Appends the next page of cases; the end flag decides whether the footer stays.
		case 5002: {	//病例 多页
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			@SuppressWarnings("unchecked")
			List<CaseListDataBean> data = (List<CaseListDataBean>) msg.obj;
			isDataEnd = data.size() < LIMIT ? true : false;
			casesData.addAll(getCaseAdapterData(data));
			caseAdapter.setData(casesData);
			caseAdapter.notifyDataSetChanged();
			if(isDataEnd){
				mFooterViewLayout.setVisibility(View.GONE);
			}else{
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 5003: {
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		}
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Runs once, after the details arrive. It fills the header, hiding optional rows whose values
	 * are empty, then inflates the comments and cases panes, each wrapped in pull to refresh with
	 * this activity as listener, and finally the info pane. A ViewStub can only be inflated once,
	 * so this relies on being called a single time.
	 */
	private void initView(){
		hospital_detail_view.setVisibility(View.VISIBLE);
		
		loadImage(dataBean.getAvatar(), hospital_avatar);
		hospital_name.setText(dataBean.getName());
		if(!TextUtils.isEmpty(dataBean.getQualification())){
			hospital_level.setText("资质：" + dataBean.getQualification());
		}else{
			hospital_level.setVisibility(View.GONE);
		}
		
		hospital_address.setText("地址：" + dataBean.getAddress());
		if(!TextUtils.isEmpty(dataBean.getContactor())){
			hospital_contactor.setText("联系人：" + dataBean.getContactor());
		}else{
			hospital_contactor.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(dataBean.getTel())){
			hospital_tel.setText("电话：" + dataBean.getTel());
		}else{
			hospital_tel.setVisibility(View.GONE);
		}
		
		// Any tab callback fired here still finds infoView null and changes nothing; initInfoView
		// shows the info pane itself at the end.
		hospital_tabview.check(R.id.info_bt);
		
		//1.初始化 评论View
		evaluationView = evaluation_viewstub.inflate();
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup((PullToRefreshLayout)evaluationView);
		evaluationView.setVisibility(View.GONE);
		
		commentList = (ListView)evaluationView.findViewById(R.id.hospital_evaluation_list);
		commentsNodataLayout = evaluationView.findViewById(R.id.hospital_comments_list_nodata);
		commentsNodataLayout.setVisibility(View.GONE);
		
		commentsNodataTip = (TextView)evaluationView.findViewById(R.id.tv_hospital_comments_nodata);
		commentsNodataTip.setVisibility(View.GONE);
		commentsNodataProgress = evaluationView.findViewById(R.id.pb_hospital_comments_progress);
		commentsNodataProgress.setVisibility(View.GONE);
		
		// The footer comes from its own layout and is added to the list. Its inner layout stays
		// hidden until paging is possible. Tapping its text posts 1001 unless a comment load is
		// already running.
		mCommentsFooterView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mCommentsFooterViewLayout = (RelativeLayout)mCommentsFooterView.findViewById(R.id.footer_layout);
		
		mCommentsFooterViewLayout.setVisibility(View.GONE);
		
		mCommentsFooterViewText = (TextView)mCommentsFooterView.findViewById(R.id.pull_to_refresh_text);
		mCommentsFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mCommentsFooterViewText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!isCommentsLoadingFlag) {
					mHandler.sendEmptyMessage(1001);
				}
			}});
		mCommentsFooterViewProgress = (ProgressBar)mCommentsFooterView.findViewById(R.id.pull_to_refresh_progress);
		commentList.addFooterView(mCommentsFooterView);
		commentList.setOnScrollListener(new AbsListView.OnScrollListener(){
			// Remembers, from onScroll, where the last visible row is, so onScrollStateChanged can
			// tell whether the list stopped at its bottom.
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when scrolling stops at the end. With 20 comments plus the footer,
				// totalItemCount is 21; a first visible row of 12 with 9 visible also gives 21, so
				// 1001 is posted, provided more data may exist and nothing is loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isCommentsDataEnd && lastItemCount == totalItemCount && !isCommentsLoadingFlag) {
					mHandler.sendEmptyMessage(1001);
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Footer visibility is recomputed from the end flag on every scroll callback.
				if(isCommentsDataEnd){
					mCommentsFooterViewLayout.setVisibility(View.GONE);
				}else{
					mCommentsFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}});
		// Attaches the current, initially empty list; later results are handed over through
		// setData in handleMessage.
		commentAdapter.setData(commentsData);
		commentList.setAdapter(commentAdapter);
		
		//2.初始化病例页面
		caseView = case_viewstub.inflate();
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup((PullToRefreshLayout)caseView);
		caseView.setVisibility(View.GONE);
		
		caseList = (ListView)caseView.findViewById(R.id.hospital_case_list);
		caseNodataLayout = caseView.findViewById(R.id.hospital_case_list_nodata);
		caseNodataLayout.setVisibility(View.GONE);
		caseNodataTip = (TextView)caseView.findViewById(R.id.tv_hospital_cases_nodata);
		caseNodataTip.setVisibility(View.GONE);
		caseNodataProgress = caseView.findViewById(R.id.pb_hospital_cases_progress);
		caseNodataProgress.setVisibility(View.GONE);
		
		mFooterView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
		
		mFooterViewLayout.setVisibility(View.GONE);
		
		mFooterViewText = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}});
		mFooterViewProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
		caseList.addFooterView(mFooterView);
		caseList.setOnScrollListener(new AbsListView.OnScrollListener(){
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list test as the comments list, posting 1000 for the next page of
				// cases.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd && lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}});
		caseAdapter.setData(casesData);
		caseList.setAdapter(caseAdapter);
		
		initInfoView();
	}

	/**
	 * Fills the info pane from dataBean: introduction text, up to six introduction photos in two
	 * rows of three, up to three doctors, and the product list. Sections with no data are hidden.
	 */
	private void initInfoView() {
		infoView = info_viewstub.inflate();
		infoView.setVisibility(View.VISIBLE);
		
		View hospital_layout = infoView.findViewById(R.id.hospital_layout);
		hospital_layout.setVisibility(View.VISIBLE);
		View doctor_layout = infoView.findViewById(R.id.doctor_layout);
		doctor_layout.setVisibility(View.VISIBLE);
		
		View rl_hospital_introduce = infoView.findViewById(R.id.rl_hospital_introduce);
		TextView hospital_info = (TextView) infoView.findViewById(R.id.hospital_info);
		if(StringUtils.isNotEmpty(dataBean.getIntroduce())){
			hospital_info.setText(dataBean.getIntroduce());
			rl_hospital_introduce.setVisibility(View.VISIBLE);
		}else{
			rl_hospital_introduce.setVisibility(View.GONE);
		}
		LinearLayout hospital_img_layout_0 = (LinearLayout) infoView.findViewById(R.id.hospital_img_layout_0);
		LinearLayout hospital_img_layout_1 = (LinearLayout) infoView.findViewById(R.id.hospital_img_layout_1);
		ImageView hospital_img_0 =  (ImageView) infoView.findViewById(R.id.hospital_img_0);
		ImageView hospital_img_1 =  (ImageView) infoView.findViewById(R.id.hospital_img_1);
		ImageView hospital_img_2 =  (ImageView) infoView.findViewById(R.id.hospital_img_2);
		ImageView hospital_img_3 =  (ImageView) infoView.findViewById(R.id.hospital_img_3);
		ImageView hospital_img_4 =  (ImageView) infoView.findViewById(R.id.hospital_img_4);
		ImageView hospital_img_5 =  (ImageView) infoView.findViewById(R.id.hospital_img_5);
		LinearLayout all_doctor_btn = (LinearLayout) infoView.findViewById(R.id.all_doctor_btn);
		all_doctor_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HospitalDetailActivity.this, DoctorListActivity.class);
				it.putExtra("hname", dataBean.getName());
				it.putExtra("hid", hid);
				HospitalDetailActivity.this.startActivity(it);
			}});
		LinearLayout doctor_img_layout = (LinearLayout) infoView.findViewById(R.id.doctor_img_layout);
		ImageView doctor_img_0 = (ImageView) infoView.findViewById(R.id.doctor_img_0);
		ImageView doctor_img_1 = (ImageView) infoView.findViewById(R.id.doctor_img_1);
		ImageView doctor_img_2 = (ImageView) infoView.findViewById(R.id.doctor_img_2);
		
		LinearLayout doctor_name_layout = (LinearLayout) infoView.findViewById(R.id.doctor_name_layout);
		TextView doctor_name_0 = (TextView) infoView.findViewById(R.id.doctor_name_0);
		TextView doctor_name_1 = (TextView) infoView.findViewById(R.id.doctor_name_1);
		TextView doctor_name_2 = (TextView) infoView.findViewById(R.id.doctor_name_2);
		
		// For n photos, the first n slots get images, and leftover slots in a shown row are filled
		// white and disabled so the grid keeps its shape. For example, with n = 4 both rows show,
		// slots 0 to 3 load photos and slots 4 and 5 are white. Beyond six, only the first six are
		// shown.
		if(dataBean.getIntroduceurls() != null && dataBean.getIntroduceurls().size() > 0){
			switch(dataBean.getIntroduceurls().size()){
			case 0:
				hospital_img_layout_0.setVisibility(View.GONE);
				hospital_img_layout_1.setVisibility(View.GONE);
				break;
			case 1:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.GONE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_1.setImageResource(R.color.white_color);
				hospital_img_1.setEnabled(false);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_2.setImageResource(R.color.white_color);
				hospital_img_2.setEnabled(false);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				break;
			case 2:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.GONE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_2.setImageResource(R.color.white_color);
				hospital_img_2.setEnabled(false);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				break;
			case 3:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.GONE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				loadImage(dataBean.getIntroduceurls().get(2), hospital_img_2);
				break;
			case 4:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.VISIBLE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_3.setVisibility(View.VISIBLE);
				hospital_img_4.setVisibility(View.VISIBLE);
				hospital_img_4.setImageResource(R.color.white_color);
				hospital_img_4.setEnabled(false);
				hospital_img_5.setVisibility(View.VISIBLE);
				hospital_img_5.setImageResource(R.color.white_color);
				hospital_img_5.setEnabled(false);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				loadImage(dataBean.getIntroduceurls().get(2), hospital_img_2);
				loadImage(dataBean.getIntroduceurls().get(3), hospital_img_3);
				break;
			case 5:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.VISIBLE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_3.setVisibility(View.VISIBLE);
				hospital_img_4.setVisibility(View.VISIBLE);
				hospital_img_5.setVisibility(View.VISIBLE);
				hospital_img_5.setImageResource(R.color.white_color);
				hospital_img_5.setEnabled(false);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				loadImage(dataBean.getIntroduceurls().get(2), hospital_img_2);
				loadImage(dataBean.getIntroduceurls().get(3), hospital_img_3);
				loadImage(dataBean.getIntroduceurls().get(4), hospital_img_4);
				break;
			case 6:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.VISIBLE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_3.setVisibility(View.VISIBLE);
				hospital_img_4.setVisibility(View.VISIBLE);
				hospital_img_5.setVisibility(View.VISIBLE);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				loadImage(dataBean.getIntroduceurls().get(2), hospital_img_2);
				loadImage(dataBean.getIntroduceurls().get(3), hospital_img_3);
				loadImage(dataBean.getIntroduceurls().get(4), hospital_img_4);
				loadImage(dataBean.getIntroduceurls().get(5), hospital_img_5);
				break;
			default:
				hospital_img_layout_0.setVisibility(View.VISIBLE);
				hospital_img_layout_1.setVisibility(View.VISIBLE);
				hospital_img_0.setVisibility(View.VISIBLE);
				hospital_img_1.setVisibility(View.VISIBLE);
				hospital_img_2.setVisibility(View.VISIBLE);
				hospital_img_3.setVisibility(View.VISIBLE);
				hospital_img_4.setVisibility(View.VISIBLE);
				hospital_img_5.setVisibility(View.VISIBLE);
				loadImage(dataBean.getIntroduceurls().get(0), hospital_img_0);
				loadImage(dataBean.getIntroduceurls().get(1), hospital_img_1);
				loadImage(dataBean.getIntroduceurls().get(2), hospital_img_2);
				loadImage(dataBean.getIntroduceurls().get(3), hospital_img_3);
				loadImage(dataBean.getIntroduceurls().get(4), hospital_img_4);
				loadImage(dataBean.getIntroduceurls().get(5), hospital_img_5);
				break;
			}
			
			// Each slot opens its own photo in PicBrowerActivity. A tap never reads past the list:
			// leftover slots are either disabled, and a disabled view does not fire click
			// listeners, or they sit in the second row, which is gone when n is 3 or less.
			hospital_img_0.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(0));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
			hospital_img_1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(1));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
			hospital_img_2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(2));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
			hospital_img_3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(3));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
			hospital_img_4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(4));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
			hospital_img_5.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HospitalDetailActivity.this, PicBrowerActivity.class);
					it.putExtra("img_url", dataBean.getIntroduceurls().get(5));
					HospitalDetailActivity.this.startActivity(it);
				}});
			
		}else if(dataBean.getIntroduceurls() == null || dataBean.getIntroduceurls().size() == 0){
			hospital_layout.setVisibility(View.GONE);
		}
		
		// Up to three doctors, following the photo scheme: unused avatar slots are white and
		// disabled, and unused names are INVISIBLE, so they keep their space in the row. With more
		// than three doctors, the first three are shown.
		if(dataBean.getDoctors() != null && dataBean.getDoctors().size() > 0){
			switch(dataBean.getDoctors().size()){
			case 0:
				doctor_img_layout.setVisibility(View.GONE);
				doctor_name_layout.setVisibility(View.GONE);
				break;
			case 1:
				doctor_img_layout.setVisibility(View.VISIBLE);
				doctor_name_layout.setVisibility(View.VISIBLE);
				doctor_img_0.setVisibility(View.VISIBLE);
				doctor_img_1.setVisibility(View.VISIBLE);
				doctor_img_1.setImageResource(R.color.white_color);
				doctor_img_1.setEnabled(false);
				doctor_img_2.setVisibility(View.VISIBLE);
				doctor_img_2.setImageResource(R.color.white_color);
				doctor_img_2.setEnabled(false);
				
				doctor_name_0.setVisibility(View.VISIBLE);
				doctor_name_1.setVisibility(View.INVISIBLE);
				doctor_name_2.setVisibility(View.INVISIBLE);
				
				loadImage(dataBean.getDoctors().get(0).getAvatar(), doctor_img_0);
				doctor_name_0.setText(dataBean.getDoctors().get(0).getName());
				break;
			case 2:
				doctor_img_layout.setVisibility(View.VISIBLE);
				doctor_name_layout.setVisibility(View.VISIBLE);
				doctor_img_0.setVisibility(View.VISIBLE);
				doctor_img_1.setVisibility(View.VISIBLE);
				doctor_img_2.setVisibility(View.VISIBLE);
				doctor_img_2.setImageResource(R.color.white_color);
				doctor_img_2.setEnabled(false);
				
				doctor_name_0.setVisibility(View.VISIBLE);
				doctor_name_1.setVisibility(View.VISIBLE);
				doctor_name_2.setVisibility(View.INVISIBLE);
				
				loadImage(dataBean.getDoctors().get(0).getAvatar(), doctor_img_0);
				doctor_name_0.setText(dataBean.getDoctors().get(0).getName());
				loadImage(dataBean.getDoctors().get(1).getAvatar(), doctor_img_1);
				doctor_name_1.setText(dataBean.getDoctors().get(1).getName());
				break;
			case 3:
				doctor_img_layout.setVisibility(View.VISIBLE);
				doctor_name_layout.setVisibility(View.VISIBLE);
				doctor_img_0.setVisibility(View.VISIBLE);
				doctor_img_1.setVisibility(View.VISIBLE);
				doctor_img_2.setVisibility(View.VISIBLE);
				doctor_name_0.setVisibility(View.VISIBLE);
				doctor_name_1.setVisibility(View.VISIBLE);
				doctor_name_2.setVisibility(View.VISIBLE);
				
				loadImage(dataBean.getDoctors().get(0).getAvatar(), doctor_img_0);
				doctor_name_0.setText(dataBean.getDoctors().get(0).getName());
				loadImage(dataBean.getDoctors().get(1).getAvatar(), doctor_img_1);
				doctor_name_1.setText(dataBean.getDoctors().get(1).getName());
				loadImage(dataBean.getDoctors().get(2).getAvatar(), doctor_img_2);
				doctor_name_2.setText(dataBean.getDoctors().get(2).getName());
				break;
			default:
				doctor_img_layout.setVisibility(View.VISIBLE);
				doctor_name_layout.setVisibility(View.VISIBLE);
				doctor_img_0.setVisibility(View.VISIBLE);
				doctor_img_1.setVisibility(View.VISIBLE);
				doctor_img_2.setVisibility(View.VISIBLE);
				doctor_name_0.setVisibility(View.VISIBLE);
				doctor_name_1.setVisibility(View.VISIBLE);
				doctor_name_2.setVisibility(View.VISIBLE);
				
				loadImage(dataBean.getDoctors().get(0).getAvatar(), doctor_img_0);
				doctor_name_0.setText(dataBean.getDoctors().get(0).getName());
				loadImage(dataBean.getDoctors().get(1).getAvatar(), doctor_img_1);
				doctor_name_1.setText(dataBean.getDoctors().get(1).getName());
				loadImage(dataBean.getDoctors().get(2).getAvatar(), doctor_img_2);
				doctor_name_2.setText(dataBean.getDoctors().get(2).getName());
				break;
			
			}
			// 医生头像点击打开医生详情
			ImageView[] doctorImgs = {doctor_img_0, doctor_img_1, doctor_img_2};
			for (int i = 0; i < doctorImgs.length && i < dataBean.getDoctors().size(); i++) {
				final String did = dataBean.getDoctors().get(i).getDid();
				doctorImgs[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent it = new Intent(HospitalDetailActivity.this, DoctorDetailActivity.class);
						it.putExtra("did", did);
						it.putExtra("hname", dataBean.getName());
						HospitalDetailActivity.this.startActivity(it);
					}});
			}
		}else if(dataBean.getDoctors() == null || dataBean.getDoctors().size() == 0){
			doctor_layout.setVisibility(View.GONE);
		}
				
		// Product row. Tapping an item opens SaleDetailActivity only when that item's share info
		// has a non-blank URL; otherwise the tap does nothing.
		if(dataBean.getActivity() != null && dataBean.getActivity().size() != 0){
			infoView.findViewById(R.id.rl_product).setVisibility(View.VISIBLE);
			ProductList product_list = (ProductList)infoView.findViewById(R.id.product_list);
			product_list.addItems(dataBean.getActivity());
			product_list.setOnItemClickListener(new ProductList.ItemClickListener() {

				@Override
				public void onClick(int position, View v) {
					if(dataBean.getActivity().get(position).getShareInfo() != null && StringUtils.isNotBlank(dataBean.getActivity().get(position).getShareInfo().getShareUrl())){
						Intent it = new Intent(HospitalDetailActivity.this, SaleDetailActivity.class);
						it.putExtra("url", dataBean.getActivity().get(position).getShareInfo().getShareUrl());
						it.putExtra("canShare", true);
						it.putExtra("title", "产品详情");
						it.putExtra("fromHospital", true);
						HospitalDetailActivity.this.startActivity(it);
					}
				}
			});
		}else{
			infoView.findViewById(R.id.rl_product).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Flattens each case bean into a row map for ListCommonAdapter. Images go under numbered keys,
	 * with "img_size" giving the count; for example, 3 images give img_size 3 and keys item_img0
	 * to item_img2. "createtime" becomes the paging cursor, and "tid" plus the two counts are what
	 * RefrushReceiver patches. getCaseimgs must be non-null.
	 */
	private ArrayList<HashMap<String, Object>> getCaseAdapterData(List<CaseListDataBean> data) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for(CaseListDataBean bean : data){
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
			for(int i = 0; i < bean.getCaseimgs().size(); i++){
				tempMap.put("item_img" + i, bean.getCaseimgs().get(i));
			}
			tempMap.put("thumbsupcount", bean.getThumbsupcount());
			tempMap.put("objtype", bean.getObjtype());
			tempList.add(tempMap);
		}
		return tempList;
	}

	/**
	 * Same flattening for comments; "createtime" again feeds the "lasttime" cursor for the next
	 * page.
	 */
	private ArrayList<HashMap<String, Object>> getCommentAdapterData(List<HospitalDetailDataBean.HospitalCommentDataBean> data) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for(HospitalDetailDataBean.HospitalCommentDataBean bean : data){
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("hcid", bean.getHcid());
			tempMap.put("uid", bean.getUid());
			tempMap.put("nick", bean.getNick());
			tempMap.put("avatar", bean.getAvatar());
			tempMap.put("content", bean.getContent());
			tempMap.put("createtime", bean.getCreatetime());
			tempList.add(tempMap);
		}
		return tempList;
	}
	
	@Override
	protected void onDestroy() {
		// Removes this hospital's cached file "items2_<hid>.cac" before the activity goes away.
		CacheUtil.removeCache("items2_" + hid + ".cac", this);
		super.onDestroy();
	}

	/**
	 * Loads through the application's shared async loader. When the callback fires, the view is
	 * made visible and gets the drawable.
	 */
	private void loadImage(String url, final ImageView imageView){
		((GlobalVariable)this.getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}

		});
	}

	/**
	 * Pull-to-refresh callback, where view is the list being pulled. If that list is already
	 * loading, the indicator is closed at once. Otherwise the loading flag is set and the first
	 * page requested; because the flag is set, 5000/5001 or 6000/6001 close the indicator, and
	 * load more stays blocked until then.
	 */
	@Override
	public void onRefreshStarted(View view) {
		if(view == caseList){
			if (isLoadingFlag) {
				((PullToRefreshLayout)caseView).setRefreshComplete();
			}else{
				isLoadingFlag = true;
				getHospitalCases();
			}
		}
		if(view == commentList){
			if (isCommentsLoadingFlag) {
				((PullToRefreshLayout)evaluationView).setRefreshComplete();
			}else{
				isCommentsLoadingFlag = true;
				getComments();
			}
		}
	}
	
	/**
	 * Keeps the activity so it can reach the case rows and their adapter.
	 */
	static class RefrushReceiver extends BroadcastReceiver {
		private final HospitalDetailActivity activity;

		public RefrushReceiver(HospitalDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the sticky copy so the same update is not delivered again when onResume
			// registers a new receiver.
			activity.removeStickyBroadcast(intent);
			// 重新刷新病例（病例已加载时）
			if (intent.hasExtra("reflush")) {
				if (!activity.firstLoadCasesData && !activity.isLoadingFlag) {
					activity.isLoadingFlag = true;
					((PullToRefreshLayout) activity.caseView).setRefreshing(true);
					activity.getHospitalCases();
				}
				return;
			}
			// Every loaded case whose "tid" matches is updated; the comments list is left alone.
			String tid = intent.getStringExtra("tid");
			for (HashMap<String, Object> item : activity.casesData) {
				if (tid.equals(item.get("tid"))) {
					if (intent.hasExtra("comment")) { // 评论加1
						// commentcount is parsed from its string form and raised by 1.
						item.put("commentcount",
								Integer.parseInt(item.get("commentcount")
										.toString()) + 1);
					}
					// The "prise" extra is added as a signed step: a stored 5 with prise -1
					// becomes 4. Parsing through toString works whether the stored value is the
					// original or an Integer written back here.
					if (intent.hasExtra("prise")) { // 点赞 +-1
						item.put("thumbsupcount",
								Integer.parseInt(item.get("thumbsupcount")
										.toString())
										+ intent.getIntExtra("prise", 0));
					}
				}
			}
			// Refreshes the cases list once, after all matching rows have been patched.
			activity.caseAdapter.notifyDataSetChanged();
		}
	}
}
