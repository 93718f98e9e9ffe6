/*
 * Shows a paged, pull-to-refresh list of hospitals, filtered by an optional name and a
 * province/city region, with a popup for choosing the region. Replies from Volley and from APIs
 * become handler messages, and handleMessage makes the state changes for each what-code. At
 * startup a loading view is shown and getLocationCity resolves a location before getDataFromServer
 * loads the first page; that reply also loads the region tree from cache or from the server. Later
 * pages reuse the stored listParams with a page number, and isLoadingFlag stops a footer load or
 * pull refresh from starting while another one runs. The popup edits tentative province fields,
 * which become the query fields only when a city or the location row is chosen.
 */
package com.galratra.spreadbeauty.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.HospitalListDataBaseBean;
import com.galratra.spreadbeauty.bean.HospitalListDataBean;
import com.galratra.spreadbeauty.bean.LocationDataBean;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;
import com.galratra.spreadbeauty.util.CacheUtil;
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

/**
 * 医院主页面
 * 
 */
public class HospitalListActivity extends SubPageFragmentActivity implements
		OnRefreshListener {

	// 刷新控件
	private PullToRefreshLayout mPullToRefreshLayout = null;
	// ListView
	private ListView mListView;
	// ListView下的尾部显示更多界面
	private LinearLayout mFooterView;
	// 尾部显示更多界面的本体
	private RelativeLayout mFooterViewLayout;
	// 尾部显示更多界面的显示文字
	private TextView mFooterViewText;
	// 尾部显示更多界面的进条
	private ProgressBar mFooterViewProgress;

	// 自定义Adapter
	private HospitalListAdapter adapter;
	// 适配数据List
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	// 加载用标志位
	private boolean isLoadingFlag = false;

	// 判断数据情况(是否存在或已经结束)
	private boolean isDataEnd = false;

	// 转换JSON用数据思想
	private HospitalListDataBaseBean dataBean;

	// volley消息队列
	private RequestQueue mQueue;

	// 无数据时的界面
	private RelativeLayout noDataView;

	// 接收最新GPS数据Receiver
	private NoticeLocationReceiver noticeLocationReceiver;

	// 查询项目

	// 模糊搜索项目
	private TextView tv_hospital_name_search;
	// 医院名称
	private EditText et_hospital_name_search;

	// 城市区域
	private TextView tv_city;

	// 显示城市区域的PopUp
	private LinearLayout ll_layout_city;
	/**
	 * Region chooser shown under the search bar. It is built once at the end of init with the
	 * province and city lists, and its dismiss listener clears every selected mark in
	 * provinceData.
	 */
	private PopupWindow cityPop;
	private ListView lv_province;
	private ListView lv_city;
	private TextView tv_current_location_city;

	// 城市数据格式
	private ArrayList<RegionSubInfoDataBean> cityData;
	// 省份数据格式
	private ArrayList<RegionInfoDataBean> provinceData;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;

	/**
	 * Anchor for the popup; its height is also subtracted when the popup is sized.
	 */
	private View rl_layout_search_bar;
	private View have_data_layout;

	private View no_data_layout;

	// 向下箭头
	private ImageView iv_indicator;
	// 医院名称
	private String paramName;

	// 地区类型
	private int region_flag;
	/**
	 * Tentative copies of region_flag and paramPid (paramTempPid below). They are set while
	 * browsing provinces in the popup and copied into the committed fields only when a city row is
	 * tapped.
	 */
	private int region_Tempflag;
	private int paramCid = 0; // 城市id
	private int paramPid = 0; // 省id
	private int paramTempPid = 0; // 省id临时ID
	/**
	 * True while the first load is pending, so location replies set the query fields and fetch the
	 * list. The popup sets it false when it has to look up a location, so that reply only fills
	 * the current-location row.
	 */
	private boolean updateHospitalList = true; // 标记当前是否更新医院列表
	private CitySelectionFragment dialog;
	// 当前列表的查询参数（加载更多沿用）
	private Map<String, String> listParams;
	private String locationProvince;
	private String locationCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list_view);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismiss the popup so its window is not left attached after the activity is gone, then
		// stop the queue so no further requests are dispatched.
		if (cityPop != null && cityPop.isShowing()) {
			cityPop.dismiss();
		}
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Wires every view, the popup and its listeners, then shows the loading view and starts the
	 * location lookup; the list request follows from the location reply.
	 */
	private void init() {
		// actionBar设定
		this.setTitle("医院");
		// 设定Up按钮
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// 显示titleView
		this.getActionBar().setDisplayShowTitleEnabled(true);
		// 取消显示home
		this.getActionBar().setDisplayShowHomeEnabled(false);

		messageDialog = new MessageDialog(this);

		// volley消息队列
		mQueue = Volley.newRequestQueue(this);

		// 自定义Adapter实例化
		adapter = new HospitalListAdapter(this);

		// 刷新控件获取
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.hospitalPullToRefreshLayout);
		// 控件初始化设定
		ActionBarPullToRefresh.from(this)
				.allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);

		// 无数据时底部布局
		noDataView = (RelativeLayout) findViewById(R.id.hospital_nodata);
		// 设定无数据时底部页面不显示
		noDataView.setVisibility(View.GONE);

		// 设定底部上拉刷新控件元素
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// The footer row starts hidden; the 2000 and 3000 branches show it only while isDataEnd is
		// false.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

		// 底部上拉刷新功能点击事件
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored while another load is running; otherwise message 1000 sets the loading
				// state and calls addMoreData.
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});

		// listView控件获取
		mListView = (ListView) findViewById(R.id.hospital_list);
		// Added here, before the 2000 branch first calls setAdapter on this list.
		mListView.addFooterView(mFooterView);

		rl_layout_search_bar = findViewById(R.id.rl_layout_search_bar);

		// 医院名称输入框
		et_hospital_name_search = (EditText) findViewById(R.id.et_hospital_name_search);
		// 搜索项目文字
		tv_hospital_name_search = (TextView) findViewById(R.id.tv_hospital_name_search);
		tv_hospital_name_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the trimmed name from the box and reloads the first page with the current
				// region.
				hideSoftKeyboard();
				searchHospitalList();
			}
		});

		iv_indicator = (ImageView) findViewById(R.id.iv_indicator);

		tv_city = (TextView) findViewById(R.id.tv_city);
		// 默认城市
		tv_city.setText("沈阳");
		// Default region used if no location arrives. The label and ids are set together so the
		// query matches the shown city, and the tentative copies start equal to the committed
		// ones.
		paramCid = 19011;
		paramPid = 19;
		paramTempPid = 19;
		paramName = "";
		region_flag = 1;
		region_Tempflag = 1;

		// 城市区域选择
		ll_layout_city = (LinearLayout) findViewById(R.id.ll_layout_city);
		ll_layout_city.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Opens only when the popup is not already showing. The location row is first
				// reset to its "no location" tags (-1, -1, -2), so a tap on it does nothing until
				// real data fills them.
				if (cityPop != null && !cityPop.isShowing()) {

					// 信数据设定
					tv_current_location_city.setText("定位中……");
					tv_current_location_city.setTag(R.id.key_location_city, -1);
					tv_current_location_city.setTag(
							R.id.key_location_province, -1);
					tv_current_location_city
							.setTag(R.id.key_location_region_flag, -2);

					// With a cached location the row is filled at once. Otherwise
					// updateHospitalList is turned off, so the WHAT_GET_LOCATION_* reply fills
					// this row instead of reloading the list.
					if (((GlobalVariable) getApplication()).getLocationData() != null) {

						LocationDataBean bean = ((GlobalVariable) getApplication())
								.getLocationData();

						tv_current_location_city.setText(bean.getCname());
						tv_current_location_city.setTag(R.id.key_location_city,
								bean.getCid());
						tv_current_location_city.setTag(
								R.id.key_location_province, bean.getPid());
						tv_current_location_city.setTag(
								R.id.key_location_region_flag,
								bean.getIsprovince());
					} else {
						updateHospitalList = false;
						// 取得当前位置
						Map<String, String> params = new HashMap<String, String>();
						APIs.getInstance(HospitalListActivity.this)
								.getGetlocationAPI(mHandler, params);
					}
					hideSoftKeyboard();

					// Marks the committed province and city so the popup opens on the current
					// choice. For example, if paramPid matches the province at index 3 and
					// paramCid matches its sub-city at index 5, both are marked, the city list
					// shows that province's cities, and the lists scroll to 3 and 5. If no city
					// matches, the city list keeps its previous data and cityPosition stays 0.
					if (provinceData != null && provinceData.size() > 0) {
						int provincePosition = 0;
						int cityPosition = 0;
						for (int i = 0; i < provinceData.size(); i++) {
							if (provinceData.get(i).getPid() == paramPid) {
								for (int j = 0; j < provinceData.get(i)
										.getSubcities().size(); j++) {
									if (provinceData.get(i).getSubcities()
											.get(j).getCid() == paramCid) {
										provinceData.get(i).getSubcities()
												.get(j).setSelected(true);
										cityAdapter.setData(provinceData.get(i)
												.getSubcities());
										cityAdapter.notifyDataSetChanged();
										cityPosition = j;
										break;
									}
								}
								provinceData.get(i).setSelected(true);

								provinceAdapter.setData(provinceData);
								provinceAdapter.notifyDataSetInvalidated();
								provincePosition = i;
								break;
							}
						}
						// Drops tentative choices left by an earlier dismissed popup by resetting
						// them to the committed values.
						paramTempPid = paramPid;
						region_Tempflag = region_flag;
						lv_province.setSelection(provincePosition);
						lv_city.setSelection(cityPosition);
						have_data_layout.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.GONE);

						Rect outRect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(
								outRect);
						// Fills the visible window below the action bar and the search bar. For
						// example, a 1800 px frame, a 168 px action bar and a 120 px search bar
						// give 1512 px.
						int height = outRect.height()
								- getActionBar().getHeight()
								- rl_layout_search_bar.getHeight();
						cityPop.setHeight(height);

						cityPop.showAsDropDown(rl_layout_search_bar);
						expandIndicatorStatus();
					} else {
						// With no region data yet, the popup still opens but shows its empty
						// layout.
						have_data_layout.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.VISIBLE);

						Rect outRect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(
								outRect);
						int height = outRect.height()
								- getActionBar().getHeight()
								- rl_layout_search_bar.getHeight();
						cityPop.setHeight(height);
						cityPop.showAsDropDown(rl_layout_search_bar);
						expandIndicatorStatus();
					}
				}
			}
		});
		// 显示pop
		FrameLayout cityContentPopLayout = (FrameLayout) LayoutInflater.from(
				this).inflate(R.layout.view_pop_citys, null);

		tv_current_location_city = (TextView) cityContentPopLayout
				.findViewById(R.id.tv_current_location_city);
		tv_current_location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the city or province tag holds a real id, so the reset tags (-1)
				// and the failure state ignore taps. The tapped location becomes both the
				// committed and the tentative region, and the row's text becomes the city label.
				if (((v.getTag(R.id.key_location_city)) != null && (Integer) v
						.getTag(R.id.key_location_city) != -1)
						|| (v.getTag(R.id.key_location_province) != null && (Integer) v
								.getTag(R.id.key_location_province) != -1)) {
					paramCid = (Integer) v.getTag(R.id.key_location_city);
					paramPid = (Integer) v.getTag(R.id.key_location_province);
					paramTempPid = paramPid;
					region_flag = (Integer) v
							.getTag(R.id.key_location_region_flag);
					region_Tempflag = region_flag;
					cityPop.dismiss();
					tv_city.setText(((TextView) v).getText());
					searchHospitalList();
				}
			}
		});

		have_data_layout = cityContentPopLayout
				.findViewById(R.id.have_data_layout);
		no_data_layout = cityContentPopLayout.findViewById(R.id.no_data_layout);

		lv_province = (ListView) cityContentPopLayout
				.findViewById(R.id.lv_province);
		provinceAdapter = new ProvinceAdapter(this);
		provinceData = new ArrayList<RegionInfoDataBean>();
		provinceAdapter.setData(provinceData);
		lv_province.setAdapter(provinceAdapter);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 0) {
					// Switching to another province clears that province's city marks, so an old
					// selection there is not shown. Staying on the same province keeps the
					// committed city mark.
					if (paramTempPid != provinceData.get(position).getPid()) {
						for (RegionSubInfoDataBean bean : provinceData
								.get(position).getSubcities()) {
							bean.setSelected(false);
						}
						cityAdapter.notifyDataSetChanged();
					}
					// Only the tentative fields change here; the query still uses paramPid until a
					// city is tapped.
					paramTempPid = provinceData.get(position).getPid();
					region_Tempflag = provinceData.get(position)
							.getIsprovince();

					for (RegionInfoDataBean bean : provinceData) {
						bean.setSelected(false);
					}
					provinceData.get(position).setSelected(true);
					provinceAdapter.notifyDataSetChanged();
					cityAdapter.setData(provinceData.get(position)
							.getSubcities());
					cityAdapter.notifyDataSetChanged();
				}
			}
		});
		lv_city = (ListView) cityContentPopLayout.findViewById(R.id.lv_city);
		cityAdapter = new CityAdapter(this);
		cityData = new ArrayList<RegionSubInfoDataBean>();
		cityAdapter.setData(cityData);
		lv_city.setAdapter(cityAdapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 0) {
					// Single selection: every city mark in the shown list is cleared, then the
					// tapped one is marked.
					for (RegionSubInfoDataBean bean : cityAdapter.getData()) {
						bean.setSelected(false);
					}
					cityAdapter.getData().get(position).setSelected(true);
					cityAdapter.notifyDataSetChanged();

					paramCid = cityAdapter.getData().get(position).getCid();
					// Commits the tentative province and region type together with the city id.
					paramPid = paramTempPid;
					region_flag = region_Tempflag;

					cityPop.dismiss();
					// A city id of 0 is labelled with its province's name, looked up by paramPid
					// in provinceData; any other id shows the city name.
					if (cityAdapter.getData().get(position).getCid() == 0) {
						for (RegionInfoDataBean bean : provinceData) {
							if (paramPid == bean.getPid()) {
								tv_city.setText(bean.getPname());
								break;
							}
						}
					} else {
						tv_city.setText(cityAdapter.getData().get(position)
								.getCname());
					}

					searchHospitalList();
				}
			}
		});

		cityPop = new PopupWindow(cityContentPopLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the back key dismisses the popup.
		cityPop.setFocusable(true);
		cityPop.setOutsideTouchable(true);
		// 需要设置一下此参数，点击外边可消失
		cityPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, including one after a choice, clears all selected marks; the
				// next opening marks them again from the committed paramPid and paramCid.
				closeIndicatorStatus();
				if (provinceData != null) {
					for (RegionInfoDataBean province : provinceData) {
						for (RegionSubInfoDataBean city : province.getSubcities()) {
							city.setSelected(false);
						}
						province.setSelected(false);
					}
				}
			}
		});

		// 获取第一页的数据
		showLoadingView(false);// 显示loading界面，并且不响应back按钮
		// The first location reply must drive the initial list load, so this flag is set before
		// getLocationCity.
		updateHospitalList = true;
		getLocationCity();
	}

	// 模糊搜索
	private void searchHospitalList() {
		// The name filter is read only here. Refreshes and page loads keep the last searched name
		// even if the box text changes.
		paramName = et_hospital_name_search.getText().toString().trim();

		showLoadingView(false);// 显示loading界面，并且不响应back按钮
		getDataFromServer();
	}

	/**
	 * Applies cached location data when the application already holds it. The
	 * WHAT_GET_LOCATION_SUCC message sends that data through the same handler path a server reply
	 * would take. Otherwise a location lookup is requested, and its reply arrives as
	 * WHAT_GET_LOCATION_SUCC or WHAT_GET_LOCATION_FAIL.
	 */
	private void getLocationCity() {
		// These fields are set here and again by the WHAT_GET_LOCATION_SUCC branch, which also
		// makes the first list request.
		if (((GlobalVariable) getApplication()).getLocationData() != null) {

			LocationDataBean bean = ((GlobalVariable) getApplication())
					.getLocationData();

			tv_city.setText(bean.getCname());
			paramPid = bean.getPid();
			paramTempPid = bean.getPid();
			paramCid = bean.getCid();
			region_Tempflag = bean.getIsprovince();
			region_flag = bean.getIsprovince();

			// 给个真的Message
			mHandler.obtainMessage(Constants.WHAT_GET_LOCATION_SUCC, bean).sendToTarget();

		} else {
			// 取得当前位置
			Map<String, String> params = new HashMap<String, String>();
			APIs.getInstance(this).getGetlocationAPI(mHandler, params);
		}
	}

	private void expandIndicatorStatus() {
		iv_indicator.setImageResource(R.drawable.ic_arrow_up);
	}

	private void closeIndicatorStatus() {
		iv_indicator.setImageResource(R.drawable.ic_arrow_down);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设定广播接收Receiver
		noticeLocationReceiver = new NoticeLocationReceiver();
		// Registered in onResume and removed in onPause, so location broadcasts are handled only
		// while the screen is in front.
		IntentFilter filter = new IntentFilter("noticeLocation");
		// 注册广播接收Receiver
		registerReceiver(noticeLocationReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 当前界面不显示的场合取消注册
		if (noticeLocationReceiver != null) {
			unregisterReceiver(noticeLocationReceiver);
			noticeLocationReceiver = null;
		}

	}

	/**
	 * 向服务器上传用户当前的经纬度信息
	 */
	private void uploadLocation() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the coordinates held by the application object as strings, with type fixed to 1.
		params.put("lng", "" + ((GlobalVariable) getApplication()).mLongitdue);
		params.put("lat", "" + ((GlobalVariable) getApplication()).mLatitude);
		params.put("type", "1");

		APIs.getInstance(HospitalListActivity.this).getLocateAPI(mHandler,
				params);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each what-code belongs to one request path. 1000 starts a footer load, 2000/2001 end a
		// first-page load, 3000/3001 end a page append and 4000/4001 end a region load. The
		// location codes come from getLocationCity or the popup. Every message is then passed on
		// to the superclass.
		switch (msg.what) {
		// 用户点击了底部上拉刷新的功能
		case 1000:
			// 开始动画
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_refreshing_label);
			// 获取数据处理
			addMoreData();
			break;

		// 处理首次读取数据
		case 2000:
			// 关闭首次读取时的loadingview或刷新动画
			dismissLoadingView();
			// When a load was marked running (a pull refresh), the refresh indicator is closed and
			// the flag cleared. Searches and the startup load end through the loading view
			// instead.
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}

			// 剥出已经剖析过的数据，封装成适配数据
			adapterData = getAdapterData();

			// 设定适配数据和Adapter
			adapter.setData(adapterData);
			// 设定listView的标签
			mListView.setAdapter(adapter);

			// 设定当listView没有元素时的画面
			if (adapterData.size() != 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
			// A reply with 20 or more rows keeps the footer offering another page; fewer means the
			// last page was reached.
			mFooterViewLayout.setVisibility(isDataEnd ? View.GONE : View.VISIBLE);

			// 读取区县cache
			provinceData = (ArrayList<RegionInfoDataBean>) CacheUtil
					.unSerializable(
							"hospital_region_info.cac", this,
							CacheUtil.CacheModel.CACHE_MODEL_ML);
			// The region tree is read from the cache file after each first-page load. Only a
			// missing or empty cache triggers getRegionInfo, and its 4000 reply writes the cache.
			if (provinceData == null || provinceData.size() == 0) {
				getRegionInfo();
			} else {
				provinceAdapter.setData(provinceData);
				provinceAdapter.notifyDataSetChanged();
			}
			break;

		// 处理首次读取数据时发生了错误
		case 2001:
			// 关闭首次读取时的loadingview或刷新动画
			dismissLoadingView();
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;

		// 处理底部列表追加数据
		case 3000:
			// 停止动画
			mFooterViewProgress.setVisibility(View.GONE);
			// Returns the footer to idle before appending. The new rows come from dataBean, which
			// the 3000 response just replaced.
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			// 设定数据追加标志位
			isLoadingFlag = false;

			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}

			// 剥出已经剖析过的数据，封装成适配数据
			adapterData.addAll(getAdapterData());
			// 设定适配数据和Adapter
			adapter.setData(adapterData);
			// 通知适配数据Adapter变更
			adapter.notifyDataSetChanged();

			break;

		// 处理底部列表追加数据时发生了错误
		case 3001:
			// 停止动画
			mFooterViewProgress.setVisibility(View.GONE);
			// On failure the footer is reset and no rows change, so the next tap requests the same
			// page number.
			mFooterViewText.setEnabled(true);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_label);
			// 设定数据追加标志位
			isLoadingFlag = false;
			break;

		// 加载区县信息
		case 4000:
			dismissLoadingView();
			// msg.obj holds the region list; it is cached under the same file name the 2000 branch
			// reads.
			provinceData = (ArrayList<RegionInfoDataBean>) msg.obj;
			CacheUtil.serializable("hospital_region_info.cac",
					this, provinceData);
			provinceAdapter.setData(provinceData);
			provinceAdapter.notifyDataSetChanged();
			break;

		// 加载区县信息
		case 4001:
			dismissLoadingView();
			break;

		case Constants.WHAT_GET_LOCATION_FAIL:
			// Same split as in WHAT_GET_LOCATION_SUCC. On the first load the list is fetched anyway
			// with the defaults. When the popup triggered the lookup, the row is reset to the "no
			// location" tags.
			if (updateHospitalList) {
				getDataFromServer();
			} else {
				tv_current_location_city.setText("定位失败");
				tv_current_location_city.setTag(R.id.key_location_city, -1);
				tv_current_location_city.setTag(R.id.key_location_province, -1);
				tv_current_location_city
						.setTag(R.id.key_location_region_flag, -2);
			}

			break;

		case Constants.WHAT_GET_LOCATION_SUCC:
			LocationDataBean locationDataBean = (LocationDataBean) msg.obj;
			// A bean with zero ids, empty names and isprovince -1 counts as "no location known".
			// In that case the location client is started, and WHAT_GET_LOCATION_FAIL is sent so the
			// list still loads with the current parameters.
			if (locationDataBean.getCid() == 0
					&& locationDataBean.getPid() == 0
					&& TextUtils.isEmpty(locationDataBean.getPname())
					&& TextUtils.isEmpty(locationDataBean.getCname())
					&& locationDataBean.getIsprovince() == -1) {
				((GlobalVariable) getApplication()).mNoticeLocation = true;
				// 请求定位
				((GlobalVariable) getApplication()).mLocationClient.start();
				mHandler.sendEmptyMessage(Constants.WHAT_GET_LOCATION_FAIL);

			} else {
				((GlobalVariable) getApplication())
						.saveLocationData(locationDataBean);
				// While the first load is pending, the location becomes the query region and the
				// list is fetched. Otherwise only the popup's location row and its tags are
				// updated.
				if (updateHospitalList) {
					tv_city.setText(locationDataBean.getCname());
					paramPid = locationDataBean.getPid();
					paramTempPid = locationDataBean.getPid();
					paramCid = locationDataBean.getCid();
					region_Tempflag = locationDataBean.getIsprovince();
					region_flag = locationDataBean.getIsprovince();
					getDataFromServer();
				} else {
					tv_current_location_city.setText(locationDataBean
							.getCname());
					tv_current_location_city.setTag(R.id.key_location_city,
							locationDataBean.getCid());
					tv_current_location_city.setTag(
							R.id.key_location_province,
							locationDataBean.getPid());
					tv_current_location_city.setTag(
							R.id.key_location_region_flag,
							locationDataBean.getIsprovince());
				}
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	// 取得区县信息
	private void getRegionInfo() {
		// Shows the loading view; the 4000 and 4001 branches both dismiss it.
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		APIs.getInstance(this).getHospitalRegionInfo(mHandler, params);
	}

	// 第一次获取服务器数据
	private void getDataFromServer() {
		// 定义URL
		String url = ((GlobalVariable) getApplication())
				.getGetHospitalsAPI();
		FileUtil.saveLog(url);
		Response.Listener<HospitalListDataBaseBean> listener;
		// 用volley取得处理方案剖析好的Data
		Class<HospitalListDataBaseBean> dataClass = HospitalListDataBaseBean.class;
		listener = new Response.Listener<HospitalListDataBaseBean>() {
			@Override
			public void onResponse(HospitalListDataBaseBean baseBean) {
				// The reply is kept in dataBean and read on the handler by getAdapterData. A page
				// shorter than 20 rows marks the end; for example, 13 rows set isDataEnd and hide
				// the footer.
				dataBean = baseBean;
				// 判断还有没有更多的数据
				isDataEnd = dataBean.getData().size() < 20;
				mHandler.sendEmptyMessage(2000);
			}
		};
		// 错误处理
		GsonErrorListener errorListener = new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// 剖析Data抛错
				mHandler.sendEmptyMessage(2001);
			}
		};

		// 生成post使用参数
		Map<String, String> params = new HashMap<String, String>();

		// 添加医院名称项目（不为空的场合）
		if (!TextUtils.isEmpty(paramName)) {
			params.put("name", paramName);
		}

		// Region filter chosen by region_flag: 0 and 1 send pid and cid, -1 sends a single pid
		// entry, and any other value sends no region.
		switch (region_flag) {
		case 0:
			// 追加pid和cid项目
			params.put("pid", "" + paramPid);
			params.put("cid", "" + paramCid);
			break;
		case -1:
			// 追加pid项目
			params.put("pid", "" + paramCid);
			break;
		case 1:
			// 追加pid和cid项目
			params.put("pid", "" + paramPid);
			params.put("cid", "" + paramCid);
			break;
		default:
			break;
		}
		// Kept so that addMoreData asks for further pages with exactly these filters, even if the
		// popup or the name box changes later.
		listParams = params;

		// 载入volley处理机
		GsonRequest<HospitalListDataBaseBean> gsonRequest = new GsonRequest<HospitalListDataBaseBean>(
				HospitalListActivity.this, Request.Method.POST, url, dataClass,
				listener, errorListener, params);

		mQueue.add(gsonRequest);
	}

	// 追加加载数据
	private void addMoreData() {

		// 定义URL
		String url = ((GlobalVariable) getApplication())
				.getGetHospitalsAPI();
		FileUtil.saveLog(url);
		// Only reached from message 1000. Its footer becomes visible in the 2000 branch, after
		// getDataFromServer has stored listParams, which the copy below needs.
		Response.Listener<HospitalListDataBaseBean> listener;
		// 用volley取得处理方案剖析好的Data
		Class<HospitalListDataBaseBean> dataClass = HospitalListDataBaseBean.class;
		listener = new Response.Listener<HospitalListDataBaseBean>() {
			@Override
			public void onResponse(HospitalListDataBaseBean baseBean) {
				dataBean = baseBean;
				// 判断还有没有更多的数据
				isDataEnd = dataBean.getData().size() < 20;
				mHandler.sendEmptyMessage(3000);
			}
		};
		// 错误处理
		GsonErrorListener errorListener = new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// 剖析Data抛错
				mHandler.sendEmptyMessage(3001);
			}
		};

		// 生成post使用参数：沿用当前列表的条件，加下一页页码
		Map<String, String> params = new HashMap<String, String>(listParams);
		// The next page number comes from the rows already shown, at 20 rows a page: 40 rows give
		// page 3. The first-page request sends no page entry.
		params.put("page", "" + (adapterData.size() / 20 + 1));

		// 载入volley处理机
		GsonRequest<HospitalListDataBaseBean> gsonRequest = new GsonRequest<HospitalListDataBaseBean>(
				HospitalListActivity.this, Request.Method.POST, url, dataClass,
				listener, errorListener, params);

		mQueue.add(gsonRequest);

	}

	/**
	 * 数据剖析用方案 设定Adapter用数据
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		// 声明适配数据
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		// 加入适配数据中
		for (HospitalListDataBean bean : dataBean.getData()) {
			// Turns each hospital into a map keyed hid, name, avatar, qualification and address
			// for HospitalListAdapter. An empty reply gives an empty list, which shows the no-data
			// view in the 2000 branch.
			HashMap<String, Object> tempMap = new HashMap<String, Object>();

			tempMap.put("hid", bean.getHid());
			tempMap.put("name", bean.getName());
			tempMap.put("avatar", bean.getAvatar());
			tempMap.put("qualification", bean.getQualification());
			tempMap.put("address", bean.getAddress());

			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull while a load is running is closed at once. Otherwise isLoadingFlag is set, and
		// the 2000 or 2001 branch later clears it and closes the indicator.
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			isLoadingFlag = true;
			getDataFromServer();
		}
	}

	// 接收GPS定位广播的Receiver
	public class NoticeLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 移除粘性广播
			removeStickyBroadcast(intent);
			// The sticky broadcast is removed first so it is not delivered again to later
			// registrations; then the application's current coordinates are uploaded.
			uploadLocation();
		}
	}
}
