/*
 * Shows a paged list of sale activities fetched by POST through a Volley queue, filtered by
 * region, project and sort order chosen from three drop-down popups. Every network, location and
 * region reply ends up as a message to handleMessage on mHandler, which refreshes the list, the
 * filter adapters and the two disk caches. A first page is requested with the filter fields and an
 * empty cursor. Later pages pass the last item's sort key as the cursor and are appended.
 * isLoadingFlag blocks a second load while one is in flight. On start a cached list is shown at
 * once if present, then replaced once the location lookup triggers a fresh fetch.
 */
package com.galratra.spreadbeauty.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ItemDataBean2;
import com.galratra.spreadbeauty.bean.LocationDataBean;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;
import com.galratra.spreadbeauty.bean.SaleGoodsAllDataBean;
import com.galratra.spreadbeauty.bean.SaleGoodsDataBaseBean;
import com.galratra.spreadbeauty.bean.SaleGoodsDataBean;
import com.galratra.spreadbeauty.index.CityAdapter;
import com.galratra.spreadbeauty.index.ConditionAdapter;
import com.galratra.spreadbeauty.index.ProjectAdapter;
import com.galratra.spreadbeauty.index.ProvinceAdapter;
import com.galratra.spreadbeauty.util.CacheUtil;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so the Handler built in init routes all asynchronous results through
 * handleMessage on the thread that created it.
 */
public class SaleFragment extends Fragment implements OnRefreshListener, Handler.Callback{

	private View view;
	
	private PullToRefreshLayout mPullToRefreshLayout = null;
	private SaleAdapter adapter;
	/**
	 * Row maps built from listData by getAdapterData; it is rebuilt wholesale, never patched per
	 * item.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set before any first-page or next-page request and cleared by the success or failure
	 * messages; the refresh, footer and scroll paths skip loading while it is true.
	 */
	private boolean isLoadingFlag = false;
	
	//列表
	private ListView mListView;
	
	private Handler mHandler;
	private RequestQueue mQueue;
	
	//列表底部
	private RelativeLayout mFooterViewLayout;
	private LinearLayout mFooterView;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	
	//地区
	private ArrayList<RegionInfoDataBean> provinceData;
	private ArrayList<RegionSubInfoDataBean> cityData;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	private View rl_choose_area;
	private TextView tv_choosse_area;
	private ImageView iv_choose_area;
	private PopupWindow cityPop;
	private TextView tv_current_location_city;
	
	private View have_data_layout;
	private View no_data_layout;
	private ListView lv_province;
	private ListView lv_city;
	
	//项目
	private View condition_body_layout;
	private ListView lv_project;
	private List<ItemDataBean2> projectData;
	private ProjectAdapter projectAdapter;
	private PopupWindow projectPop;
	private ImageView iv_choose_project;
	private TextView tv_choose_project;
	
	//状态，对应服务器API接口
	private View condition_role_layout;
	private ListView lv_condition;
	private List<String> conditionData;
	private ConditionAdapter conditionAdapter;
	private PopupWindow conditionPop;
	private ImageView iv_choose_condition;
	private TextView tv_choose_condition;
	
	private RelativeLayout noDataView;
	private View loadingView;
	
	private static final int LIMIT = 20;	//每页限制的个数
	/**
	 * Set by each response as page size < LIMIT; for example 7 rows ends paging, while exactly 20
	 * keeps it open even if the next page is empty.
	 */
	private boolean isDataEnd = false;	//数据已经取完
	private String bodyId = "";

	private int goodsRole = 0;	//状态
	/**
	 * Cursor for the next page: the last loaded item's sort value, chosen by goodsRole in the
	 * MESSAGE_GET_ACTIVITIES case.
	 */
	private String orderconds = "";
	
	private List<SaleGoodsDataBean> listData = new ArrayList<SaleGoodsDataBean>();
	
	/**
	 * Decides what a location result updates: true moves the main filter and fetches the list,
	 * false only fills the popup's current-location row.
	 */
	private boolean updateSalesList;
	/**
	 * Last parsed response payload; both response listeners overwrite it before posting their
	 * message, and handleMessage reads it from there.
	 */
	private SaleGoodsAllDataBean dataBean;
	
	
	// 缓存区域
	private int paramCid = 0;	//城市ID
	private int paramPid = 0;	//省ID
	/**
	 * Province tapped in the popup's left list but not yet committed; it becomes paramPid only
	 * when a city is picked.
	 */
	private int paramTempPid = 0;
	private String paramName;
	
	/**
	 * Province flag from the location or region data; region_Tempflag is its uncommitted
	 * counterpart, like paramTempPid.
	 */
	private int region_flag;
	private int region_Tempflag;

	/**
	 * Message codes for handleMessage; the location codes must match what APIs posts to mHandler.
	 */
	private static final int MESSAGE_GET_ACTIVITIES = 1000;
	private static final int MESSAGE_GET_ACTIVITIES_SUCCESS = 2000;
	private static final int MESSAGE_GET_ACTIVITIES_FAILED = 2001;
	private static final int MESSAGE_ADD_MORE_ACTIVITIES = 3000;
	private static final int MESSAGE_ADD_MORE_ACTIVITIES_FAILED = 3001;
	private static final int MESSAGE_GET_HOSPITAL_REGION= 4000;
	private static final int MESSAGE_GET_HOSPITAL_REGION_FAILED= 4001;
	private static final int MESSAGE_GET_LOCATION_FAILED = 99983;	//获取定位失败
	private static final int MESSAGE_GET_LOCATION_SUCCESS = 99984; // 获取定位成功
	
	private MessageDialog messageDialog;
	private NoticeLocationReceiver noticeLocationReceiver;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only inflates and wires pull-to-refresh; all other setup waits for onActivityCreated,
		// where getActivity() is ready.
		view = inflater.inflate(R.layout.sale_goods_view, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.salePullToRefreshLayout);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * The receiver is registered only while resumed and unregistered in onPause, so location
	 * broadcasts are handled only while the fragment is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		noticeLocationReceiver = new NoticeLocationReceiver();
		getActivity().registerReceiver(noticeLocationReceiver, new IntentFilter("noticeLocation"));
	}

	@Override
	public void onPause() {
		if (noticeLocationReceiver != null) {
			getActivity().unregisterReceiver(noticeLocationReceiver);
			noticeLocationReceiver = null;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the queue so pending requests don't deliver into a fragment whose view is gone.
		mQueue.stop();
		super.onDestroyView();
	}

	/**
	 * Wires every view and popup, then loads data; mHandler is created only near the end, which
	 * works because the listeners above use it only after user interaction.
	 */
	private void init() {
		messageDialog = new MessageDialog(getActivity());
		//网络请求
		mQueue = Volley.newRequestQueue(getActivity());
		adapter = new SaleAdapter(getActivity());
		loadingView = view.findViewById(R.id.sale_loading_view);
		loadingView.setVisibility(View.GONE);
		noDataView = (RelativeLayout) view.findViewById(R.id.sale_nodata);
		noDataView.setVisibility(View.GONE);

		rl_choose_area = view.findViewById(R.id.rl_choose_area);
		rl_choose_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets the current-location row to placeholders: -1 city and province ids and
				// flag -2, which the row's click handler treats as no location.
				if (null != cityPop && !cityPop.isShowing()) {
					tv_current_location_city.setText("定位中……");
					tv_current_location_city.setTag(R.id.key_location_city, -1);
					tv_current_location_city.setTag(R.id.key_location_province, -1);
					tv_current_location_city.setTag(R.id.key_location_region_flag, -2);
					// A stored location fills the row at once; otherwise a lookup runs with
					// updateSalesList false, so its reply fills only this row.
					if(((GlobalVariable)getActivity().getApplication()).getLocationData() != null)
					{
						LocationDataBean bean = ((GlobalVariable)getActivity().getApplication()).getLocationData();
						tv_current_location_city.setText(bean.getCname());
						tv_current_location_city.setTag(R.id.key_location_city, bean.getCid());
						tv_current_location_city.setTag(R.id.key_location_province, bean.getPid());
						tv_current_location_city.setTag(R.id.key_location_region_flag, bean.getIsprovince());
					}else{
						updateSalesList = false;
						Map<String, String> params = new HashMap<String, String>();
						APIs.getInstance(getActivity()).getGetlocationAPI(mHandler, params);
					}
					
					hideSoftKeyboard();
					// Rebinds the adapter to provinceData because a region reply may have replaced
					// that list since init. It then marks the committed province and city selected
					// and scrolls both lists to them.
					if (null != provinceData && provinceData.size() > 0) {
						provinceAdapter.setData(provinceData);
						int provinceIndex = 0;
						int cityIndex = 0;
						for (int i = 0; i < provinceData.size(); i++) {
							if (provinceData.get(i).getPid() == paramPid) {
								for(int j=0;j<provinceData.get(i).getSubcities().size();j++){
									if(provinceData.get(i).getSubcities().get(j).getCid() == paramCid){
										provinceData.get(i).getSubcities().get(j).setSelected(true);
										cityAdapter.setData(provinceData.get(i).getSubcities());
										cityAdapter.notifyDataSetChanged();
										cityIndex = j;
										break;
									}
								}
								provinceData.get(i).setSelected(true);
								provinceAdapter.setData(provinceData);
								provinceAdapter.notifyDataSetInvalidated();
								provinceIndex = i;
								break;
							}
						}
						
						// Resets the uncommitted province to the committed one so a half-finished
						// earlier pick is dropped.
						paramTempPid = paramPid;
						region_Tempflag = region_flag;
						lv_province.setSelection(provinceIndex);
						lv_city.setSelection(cityIndex);
						have_data_layout.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);
						// Popup height = visible frame minus action bar minus this filter row; for
						// example 1800 - 168 - 120 = 1512 pixels.
						Rect frame = new Rect();
				        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				        int height = frame.height()-getActivity().getActionBar().getHeight()-rl_choose_area.getHeight();
						cityPop.setHeight(height);
						cityPop.showAsDropDown(rl_choose_area);
						expandIndicatorStatus(iv_choose_area);
					}else{
						// With no region data the popup still opens, showing its empty layout
						// instead of the lists.
						have_data_layout.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.VISIBLE);
						Rect frame = new Rect();
				        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				        int height = frame.height()-getActivity().getActionBar().getHeight()-rl_choose_area.getHeight();
						cityPop.setHeight(height);
						cityPop.showAsDropDown(rl_choose_area);
						expandIndicatorStatus(iv_choose_area);
					}
				}
			}
		});
		
		tv_choosse_area = (TextView) view.findViewById(R.id.tv_choosse_area);
		tv_choosse_area.setText("沈阳");
		iv_choose_area = (ImageView) view.findViewById(R.id.iv_choose_area);
		
		// Default region used until a location result or a user choice replaces it.
		paramCid = 19011;	//城市ID
		paramPid = 19;	//省ID
		paramTempPid = paramPid;
		paramName = "";
		region_flag = 1;//默认沈阳
		region_Tempflag = 1;
		FrameLayout cityContentPopLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_citys, null);
		tv_current_location_city = (TextView) cityContentPopLayout.findViewById(R.id.tv_current_location_city);
		tv_current_location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when at least one id tag is a real id (not -1), then commits the
				// located region as the filter and reloads the first page.
				if((null != v.getTag(R.id.key_location_city) && (int)v.getTag(R.id.key_location_city) != -1)
						||(null != v.getTag(R.id.key_location_province) && (int)v.getTag(R.id.key_location_province) != -1)){
					paramCid = (int) v.getTag(R.id.key_location_city);
					paramPid = (int) v.getTag(R.id.key_location_province);
					paramTempPid = paramPid;
					region_flag = (int) v.getTag(R.id.key_location_region_flag);
					region_Tempflag = region_flag;
					cityPop.dismiss();
					tv_choosse_area.setText(((TextView) v).getText());
					getDataFromServer();
				}
			}
		});
		have_data_layout = cityContentPopLayout.findViewById(R.id.have_data_layout);
		no_data_layout = cityContentPopLayout.findViewById(R.id.no_data_layout);
		lv_province = (ListView) cityContentPopLayout.findViewById(R.id.lv_province);
		provinceAdapter = new ProvinceAdapter(getActivity());
		provinceData = new ArrayList<RegionInfoDataBean>();
		provinceAdapter.setData(provinceData);
		lv_province.setAdapter(provinceAdapter);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if(position >= 0){
					// Switching to a different province clears the city marks of the tapped
					// province before its cities are shown; only the province part of the choice
					// is held as temporary.
					if(paramTempPid != provinceData.get(position).getPid()){
						for(RegionSubInfoDataBean bean : provinceData.get(position).getSubcities()){
							bean.setSelected(false);
						}
						cityAdapter.notifyDataSetChanged();
					}
					paramTempPid = provinceData.get(position).getPid();
					region_Tempflag = provinceData.get(position).getIsprovince();
					for(RegionInfoDataBean bean : provinceData){
						bean.setSelected(false);
					}
					provinceData.get(position).setSelected(true);
					provinceAdapter.notifyDataSetChanged();
					cityAdapter.setData(provinceData.get(position).getSubcities());
					cityAdapter.notifyDataSetChanged();
				}
			}
			
		});
		lv_city = (ListView) cityContentPopLayout.findViewById(R.id.lv_city);
		cityAdapter = new CityAdapter(getActivity());
		cityData = new ArrayList<RegionSubInfoDataBean>();
		cityAdapter.setData(cityData);
		lv_city.setAdapter(cityAdapter);
		// Picking a city commits the temporary province and flag together with this city id, then
		// closes the popup and reloads.
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if(position >= 0){
					for(RegionSubInfoDataBean bean : cityAdapter.getData()){
						bean.setSelected(false);
					}
					cityAdapter.getData().get(position).setSelected(true);
					cityAdapter.notifyDataSetChanged();
					paramCid = cityAdapter.getData().get(position).getCid();
					paramPid = paramTempPid;
					region_flag = region_Tempflag;
					cityPop.dismiss();
					
					// 城市ID为0时显示省名
					if(cityAdapter.getData().get(position).getCid() == 0){
						// Falls back to the province name from provinceData, matched by the
						// now-committed paramPid.
						for(RegionInfoDataBean bean : provinceData){
							if(paramPid == bean.getPid()){
								tv_choosse_area.setText(bean.getPname());
								break;
							}
						}
					}else{
						tv_choosse_area.setText(cityAdapter.getData().get(position).getCname());
					}
					
					
					getDataFromServer();
				}
			}
		});
		
		// Focusable plus a background drawable lets a tap outside or the back key dismiss the
		// popup.
		cityPop = new PopupWindow(cityContentPopLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		cityPop.setFocusable(true);
		cityPop.setOutsideTouchable(true);
		ColorDrawable cityColorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		cityPop.setBackgroundDrawable(cityColorDrawable);
		cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears every selection flag so the next opening marks only the committed region.
				closeIndicatorStatus(iv_choose_area);
				if (null != provinceData) {
					for(RegionInfoDataBean province : provinceData){
						for(RegionSubInfoDataBean city : province.getSubcities()){
							city.setSelected(false);
						}
						province.setSelected(false);
					}
				}
			}
		});
		
		//项目
		condition_body_layout = view.findViewById(R.id.condition_body_layout);
		condition_body_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same height rule as the region popup, measured against this filter row.
				if (null != projectPop && !projectPop.isShowing()) {
					Rect frame = new Rect();
			        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
					int height = frame.height()-getActivity().getActionBar().getHeight()-condition_body_layout.getHeight();
					projectPop.setHeight(height);
					projectPop.showAsDropDown(condition_body_layout);
					expandIndicatorStatus(iv_choose_project);
				}
			}
		});
		iv_choose_project = (ImageView) view.findViewById(R.id.iv_choose_project);
		tv_choose_project = (TextView) view.findViewById(R.id.tv_choose_project);
		tv_choose_project.setText("不限");
		bodyId = "";	//默认不限
		
		RelativeLayout view_pop_project = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_project, null);
		lv_project = (ListView) view_pop_project.findViewById(R.id.lv_project);
		projectAdapter = new ProjectAdapter(getActivity());
		projectData = new ArrayList<ItemDataBean2>();
		projectAdapter.setData(projectData);
		lv_project.setAdapter(projectAdapter);
		lv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (null != projectPop && projectPop.isShowing()) {
					projectPop.dismiss();
				}
				tv_choose_project.setText(projectData.get(position).getItemname());
				// The chosen item's pid becomes the body filter sent as "pid"; choosing a project
				// always restarts from the first page.
				bodyId = projectData.get(position).getPid();	//美体ID
				isLoadingFlag = true;
				loadingView.setVisibility(View.VISIBLE);
				getDataFromServer();
			}
		});
		
		projectPop = new PopupWindow(view_pop_project, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		projectPop.setFocusable(true);
		projectPop.setOutsideTouchable(true);
		ColorDrawable projectColorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		projectPop.setBackgroundDrawable(projectColorDrawable);
		projectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closeIndicatorStatus(iv_choose_project);
			}
		});
		
		//状态
		condition_role_layout = view.findViewById(R.id.condition_role_layout);
		condition_role_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != conditionPop && !conditionPop.isShowing()) {
					Rect frame = new Rect();
			        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			        int height = frame.height()-getActivity().getActionBar().getHeight()-condition_role_layout.getHeight();
					conditionPop.setHeight(height);
					conditionPop.showAsDropDown(condition_role_layout);
					expandIndicatorStatus(iv_choose_condition);
				}
			}
		});

		
		iv_choose_condition = (ImageView) view.findViewById(R.id.iv_choose_condition);
		tv_choose_condition = (TextView) view.findViewById(R.id.tv_choose_condition);
		tv_choose_condition.setText("智能排序");
		goodsRole = 0;
		
		RelativeLayout view_pop_condition = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_condition, null);
		lv_condition = (ListView) view_pop_condition.findViewById(R.id.lv_condition);
		conditionAdapter = new ConditionAdapter(getActivity());
		conditionData = new ArrayList<String>();
		conditionAdapter.setData(conditionData);
		lv_condition.setAdapter(conditionAdapter);
		lv_condition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,final int position, long id) {
				if (null != conditionPop && conditionPop.isShowing()) {
					conditionPop.dismiss();
				}
				tv_choose_condition.setText(conditionData.get(position));
				// The list position is the sort mode sent as "order". The MESSAGE_GET_ACTIVITIES
				// case knows positions 0 to 3, so the position must match that order in the string
				// array.
				goodsRole = position;
				isLoadingFlag = true;
				loadingView.setVisibility(View.VISIBLE);
				getDataFromServer();
			}
		});
		
		conditionPop = new PopupWindow(view_pop_condition, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		conditionPop.setFocusable(true);
		conditionPop.setOutsideTouchable(true);
		ColorDrawable conditionColorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		conditionPop.setBackgroundDrawable(conditionColorDrawable);
		conditionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closeIndicatorStatus(iv_choose_condition);
			}
		});
		
		
		//列表底部，加载更多
		mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		// Manual load-more; ignored while any load is running.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(MESSAGE_GET_ACTIVITIES);
				}
			}
		});
		
		mListView = (ListView) view.findViewById(R.id.sale_goods_list);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int tempTotalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Counts rows through the last visible one; the footer is included in the total.
				lastItemCount = firstVisibleItem + visibleItemCount;
				totalItemCount = tempTotalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops at the bottom; for example first 15,
				// visible 6 and total 21 give 21 == 21.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd
						&& lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(MESSAGE_GET_ACTIVITIES);
				}
			}
		});
		
		// Must exist before getLocationCity below, which posts to it.
		mHandler = new Handler(this);
		dataBean = (SaleGoodsAllDataBean) CacheUtil.unSerializable("sale_info.cac", 
				getActivity(), CacheUtil.CacheModel.CACHE_MODEL_MAX);
		// With no cached list, the spinner shows until the location-driven fetch completes.
		if(null == dataBean){
			isLoadingFlag = true;
			loadingView.setVisibility(View.VISIBLE);
			updateSalesList = true;
			getLocationCity();
		}else{
			// Shows the cached list, projects and sort labels right away, then still refreshes
			// through the location path below.
			listData = dataBean.getActivities();
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			if(adapterData.size() != 0){
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
			
			//项目
			projectData = dataBean.getItems();
			projectAdapter.setData(projectData);
			projectAdapter.notifyDataSetChanged();
			
			//状态
			String[] roles = getResources().getStringArray(R.array.sales_condition_array);
			conditionData = Arrays.asList(roles);
			conditionAdapter.setData(conditionData);
			conditionAdapter.notifyDataSetChanged();
			
			isLoadingFlag = true;
			mPullToRefreshLayout.setRefreshing(true);
			loadingView.setVisibility(View.VISIBLE);
			updateSalesList = true;
			getLocationCity();
		}
	}
	
	/**
	 * A stored location is applied to the filter and replayed as a success message so both paths
	 * share one handler branch. Without one, the lookup API is asked to post its result to
	 * mHandler.
	 */
	private void getLocationCity(){
		if(((GlobalVariable)getActivity().getApplication()).getLocationData()!= null)
		{
			LocationDataBean bean = ((GlobalVariable)getActivity().getApplication()).getLocationData();
			tv_choosse_area.setText(bean.getCname());
			paramPid = bean.getPid();
			paramTempPid = bean.getPid();
			paramCid = bean.getCid();
			region_Tempflag = bean.getIsprovince();
			region_flag = bean.getIsprovince();
			mHandler.obtainMessage(MESSAGE_GET_LOCATION_SUCCESS, bean).sendToTarget();
		}else{
			Map<String, String> params = new HashMap<String, String>();
			APIs.getInstance(getActivity()).getGetlocationAPI(mHandler, params);
		}
	}
	
	protected void hideSoftKeyboard() {
		// Hides the keyboard only when some view has focus, since the window token comes from that
		// view.
		if(getActivity().getCurrentFocus() != null)
			((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	
	/**
	 * Sends the application's current longitude and latitude to the locate API, whose reply is
	 * posted to mHandler.
	 */
	private void uploadLocation(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("lng", ((GlobalVariable)getActivity().getApplication()).mLongitdue+"");
		params.put("lat", ((GlobalVariable)getActivity().getApplication()).mLatitude+"");
		params.put("type", "1");
	
		APIs.getInstance(getActivity()).getLocateAPI(mHandler, params);
	}
	

	/**
	 * Flips a filter's arrow up while its popup is open; closeIndicatorStatus flips it back on
	 * dismiss.
	 */
	private void expandIndicatorStatus(ImageView iv){
		if(iv!=null)
			iv.setImageResource(R.drawable.ic_arrow_up);
	}

	private void closeIndicatorStatus(ImageView iv){
		iv.setImageResource(R.drawable.ic_arrow_down);
	}
	
	/**
	 * First-page request: the cursor is sent empty and needconds is "true", so the reply also
	 * carries the project list used by the success handler.
	 */
	private void getDataFromServer() {
		loadingView.setVisibility(View.VISIBLE);
		isLoadingFlag = true;
		String url = ((GlobalVariable) getActivity().getApplication()).getGetActivitiesAPI();
		FileUtil.saveLog(url); // 保存访问API地址
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", bodyId);
		params.put("order", goodsRole + "");
		params.put("orderconds", "");
		params.put("pagecount", LIMIT + "");
		 params.put("provinceid", paramPid+"");
		 params.put("cityid", paramCid + "");
		// 是否请求地区数据
		params.put("needconds", "true");
		GsonRequest<SaleGoodsDataBaseBean> gsonRequest = new GsonRequest<SaleGoodsDataBaseBean>(getActivity(), Request.Method.POST, url, SaleGoodsDataBaseBean.class,
				new Response.Listener<SaleGoodsDataBaseBean>() {
					@Override
					public void onResponse(SaleGoodsDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						// Evaluated in the response callback before the message is posted, so
						// handleMessage and the scroll listener already see the new value.
						isDataEnd = dataBean.getActivities().size() < LIMIT;
						mHandler.sendEmptyMessage(MESSAGE_GET_ACTIVITIES_SUCCESS);
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(MESSAGE_GET_ACTIVITIES_FAILED);
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Next-page request with the same filters as getDataFromServer plus the orderconds cursor, and
	 * needconds "false"; the reply is appended, not swapped in.
	 */
	private void addMoreData(){
		String url = ((GlobalVariable) getActivity().getApplication()).getGetActivitiesAPI();
		FileUtil.saveLog(url); // 保存访问API地址
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", bodyId);
		params.put("order", goodsRole + "");
		// 是否请求地区数据
		params.put("needconds", "false");
		params.put("pagecount", LIMIT + "");
		params.put("orderconds", orderconds);
		 params.put("provinceid", paramPid+"");
		 params.put("cityid", paramCid + "");
		GsonRequest<SaleGoodsDataBaseBean> gsonRequest = new GsonRequest<SaleGoodsDataBaseBean>(getActivity(), Request.Method.POST, url, SaleGoodsDataBaseBean.class,
				new Response.Listener<SaleGoodsDataBaseBean>() {
					@Override
					public void onResponse(SaleGoodsDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						isDataEnd = dataBean.getActivities().size() < LIMIT;
						mHandler.sendEmptyMessage(MESSAGE_ADD_MORE_ACTIVITIES);
					}
				}, new GsonErrorListener(getActivity()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(MESSAGE_ADD_MORE_ACTIVITIES_FAILED);
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Fetches the whole province and city tree with no parameters; the reply arrives as
	 * MESSAGE_GET_HOSPITAL_REGION.
	 */
	private void getRegionInfo(){
		loadingView.setVisibility(View.VISIBLE);
		//获取全部城市列表
		Map<String, String> params = new HashMap<String, String>();	//空
		APIs.getInstance(getActivity()).getHospitalRegionInfo(mHandler,params);
	}
	
	/**
	 * 适配列表的Item数据
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData(){
		// Maps each activity to a map keyed by its field names in listData order; an empty
		// listData gives an empty list.
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for(SaleGoodsDataBean bean : listData){
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("acid", bean.getAcid());
			tempMap.put("aid", bean.getAid());
			tempMap.put("hospital", bean.getHospital());
			tempMap.put("doctor", bean.getDoctor());
			tempMap.put("is_verify", bean.getIs_verify());
			tempMap.put("activityurl", bean.getActivityurl());
			tempMap.put("curprice", bean.getCurprice());
			tempMap.put("origprice", bean.getOrigprice());
			tempMap.put("ordercount", bean.getOrdercount());
			tempMap.put("itemdes", bean.getItemdes());
			tempMap.put("title", bean.getTitle());
			tempMap.put("banner", bean.getBanner());
			tempMap.put("shareInfo", bean.getShareInfo());
			tempMap.put("iflineup", bean.getIflineup());
			tempList.add(tempMap);
		}
		
		return tempList;
	}
	/*----------------------------下拉刷新--------------------------------*/
	@Override
	public void onRefreshStarted(View view) {
		// A pull during a running load just ends the pull animation so two first-page loads don't
		// overlap.
		if(isLoadingFlag){
			mPullToRefreshLayout.setRefreshComplete();
		}else{
			isLoadingFlag = true;
			getDataFromServer();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null)
			return false;
		// Every branch returns false, so the Handler does no further processing after this
		// callback.
		switch (msg.what) {
		case MESSAGE_GET_LOCATION_FAILED: // 定位
			// With updateSalesList true, a failed location still loads the list with the current
			// region ids; otherwise only the popup row shows failure.
			if (updateSalesList) {
				getDataFromServer();
			} else {
				tv_current_location_city.setText("定位失败");
				tv_current_location_city.setTag(R.id.key_location_city, -1);
				tv_current_location_city.setTag(R.id.key_location_province, -1);
				tv_current_location_city.setTag(R.id.key_location_region_flag, -2);
			}
			break;
		case MESSAGE_GET_LOCATION_SUCCESS://获取定位成功
			LocationDataBean locationDataBean = (LocationDataBean) msg.obj;
			// An all-empty result (ids 0, names empty, flag -1) counts as no location. The app's
			// location client is started with mNoticeLocation set, and the case is handed to the
			// failure branch.
			if(locationDataBean.getCid() == 0 && locationDataBean.getPid() == 0 
					&& TextUtils.isEmpty(locationDataBean.getPname()) 
					&& TextUtils.isEmpty(locationDataBean.getCname())
					&& locationDataBean.getIsprovince() == -1){
				((GlobalVariable)getActivity().getApplication()).mNoticeLocation = true;
				((GlobalVariable)getActivity().getApplication()).mLocationClient.start();
				mHandler.sendEmptyMessage(MESSAGE_GET_LOCATION_FAILED);
				return false;
			}
			((GlobalVariable)getActivity().getApplication()).saveLocationData(locationDataBean);
			if(updateSalesList)
			{
				tv_choosse_area.setText(locationDataBean.getCname());
				paramPid = locationDataBean.getPid();
				paramTempPid = locationDataBean.getPid();
				paramCid = locationDataBean.getCid();
				region_Tempflag = locationDataBean.getIsprovince();
				region_flag = locationDataBean.getIsprovince();
				
				getDataFromServer();
			}else{
				tv_current_location_city.setText(locationDataBean.getCname());
				tv_current_location_city.setTag(R.id.key_location_city, locationDataBean.getCid());
				tv_current_location_city.setTag(R.id.key_location_province, locationDataBean.getPid());
				tv_current_location_city.setTag(R.id.key_location_region_flag, locationDataBean.getIsprovince());
			}
			break;
		case MESSAGE_GET_ACTIVITIES://加载更多，以最后一条数据作为条件值
			// The cursor value depends on the sort mode: creation time for 0 and 1, order count
			// for 2, current price for 3. For example, with mode 3 and a last row priced 299, the
			// cursor is "299".
			int len = listData.size();
			switch (goodsRole) {
			case 0:
				orderconds = "" + listData.get(len - 1).getCreatetime();
				break;
			case 1:
				orderconds = "" + listData.get(len - 1).getCreatetime();
				break;
			case 2:
				orderconds = "" + listData.get(len - 1).getOrdercount();
				break;
			case 3:
				orderconds = "" + listData.get(len - 1).getCurprice();
				break;
			}
			
			// Set here too because this message can come straight from the footer or scroll
			// listener.
			isLoadingFlag = true;

			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);

			addMoreData();
			break;
		case MESSAGE_GET_ACTIVITIES_SUCCESS://填充活动列表
			// Ends both the pull-to-refresh animation and the full-screen spinner, whichever
			// started the load.
			mPullToRefreshLayout.setRefreshComplete();
			loadingView.setVisibility(View.GONE);
			isLoadingFlag = false;
			// The first page replaces the list and a new adapter is set, which also returns the
			// list to its top.
			listData = dataBean.getActivities();
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			if(adapterData.size() != 0){
				// Only a non-empty page is cached, so an empty result never replaces the last good
				// cache.
				CacheUtil.serializable("sale_info.cac", getActivity(), dataBean);
				noDataView.setVisibility(View.GONE);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
			//项目
			projectData = dataBean.getItems();
			projectAdapter.setData(projectData);
			projectAdapter.notifyDataSetChanged();
			
			//状态
			String[] roles = getResources().getStringArray(R.array.sales_condition_array);
			conditionData = Arrays.asList(roles);
			conditionAdapter.setData(conditionData);
			conditionAdapter.notifyDataSetChanged();
				
			// Region data comes from its own cache and is requested only when that cache is
			// missing or empty.
			provinceData = (ArrayList<RegionInfoDataBean>) CacheUtil.unSerializable("hospital_region_info.cac",
					getActivity(), CacheUtil.CacheModel.CACHE_MODEL_ML);
			if (null == provinceData || provinceData.size() == 0) { // 数据为空，请求接口，存缓存
				getRegionInfo();
			}

			break;
		case MESSAGE_GET_ACTIVITIES_FAILED://活动列表获取失败 
			mPullToRefreshLayout.setRefreshComplete();
			loadingView.setVisibility(View.GONE);
			isLoadingFlag = false;
			break;
		case MESSAGE_ADD_MORE_ACTIVITIES://追加获取数据

			// Restores the footer to its idle label and shows it only while more pages remain.
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			// Appends the new page, then rebuilds every row map from the full listData.
			listData.addAll(dataBean.getActivities());
			adapterData.clear();
			adapterData.addAll(getAdapterData());
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
		case MESSAGE_ADD_MORE_ACTIVITIES_FAILED://加载更多数据失败

			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		case MESSAGE_GET_HOSPITAL_REGION://地区信息数据
			loadingView.setVisibility(View.GONE);
			// Replaces provinceData and caches it; the popup rebinds its adapter to this list the
			// next time it opens.
			provinceData = (ArrayList<RegionInfoDataBean>) msg.obj;
			CacheUtil.serializable("hospital_region_info.cac", getActivity(),
					provinceData);
			break;
		case MESSAGE_GET_HOSPITAL_REGION_FAILED:
			loadingView.setVisibility(View.GONE);
			break;
		
		}
		return false;
	}
	/**
	 * Receives the "noticeLocation" broadcast while the fragment is resumed.
	 */
	public class NoticeLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, 
				Intent intent) {
			// Removes the sticky broadcast so registering again in onResume doesn't redeliver it
			// and upload the location twice.
			context.removeStickyBroadcast(intent);
			uploadLocation();
		}
	};
}
