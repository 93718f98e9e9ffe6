/*
 * 我的话题: the logged-in user's topics. There is no URL of its own, so the expert-topics URL is
 * asked with the user's uid, as DarenCasesActivity does. Paged by the lasttime cursor (footer tap
 * or scroll to the end) with pull to refresh. Rows go through ListCommonAdapter, which opens
 * CaseDetailActivity on a tap by itself; topic rows (isfirst 0) open TopicDetailActivity instead.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galratra.spreadbeauty.topic.TopicDetailActivity;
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

public class MyTopicActivity extends SubPageFragmentActivity implements OnRefreshListener {

	public static int LIMIT = 20;

	private PullToRefreshLayout mPullToRefreshLayout;
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	private ListView mListView;
	private RelativeLayout noDataView;

	private boolean isLoadingFlag = false;
	private boolean isDataEnd = false;
	private RequestQueue mQueue;
	private ListCommonAdapter adapter;
	private List<CaseListDataBean> dataBean;
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren_cases);
		init();
	}

	private void init() {
		setTitle("我的话题");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.allCasesPullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);
		mQueue = Volley.newRequestQueue(this);
		adapter = new ListCommonAdapter(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// 话题 rows open the topic detail; case rows keep ListCommonAdapter's CaseDetailActivity.
				final HashMap<String, Object> item = getItem(position);
				if (((Integer) item.get("isfirst")) == 0) {
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(MyTopicActivity.this, TopicDetailActivity.class);
							it.putExtra("tid", (String) item.get("tid"));
							startActivity(it);
						}
					});
				}
				return row;
			}
		};

		noDataView = (RelativeLayout) findViewById(R.id.all_cases_nodata);
		noDataView.setVisibility(View.GONE);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingFlag && !isDataEnd) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);

		mListView = (ListView) findViewById(R.id.all_cases_list);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd
						&& lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mFooterViewLayout.setVisibility(isDataEnd ? View.GONE : View.VISIBLE);
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		showLoadingView(false);
		getDataFromServer(false);
	}

	/**
	 * 1000 loads the next page; 2000/2001 end a first-page load, 3000/3001 a next-page load.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(true);
			break;
		case 2000:
			dismissLoadingView();
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			adapterData = getAdapterData();
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			noDataView.setVisibility(adapterData.size() == 0 ? View.VISIBLE : View.GONE);
			break;
		case 2001:
			dismissLoadingView();
			if (isLoadingFlag) {
				mPullToRefreshLayout.setRefreshComplete();
				isLoadingFlag = false;
			}
			break;
		case 3000:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			mFooterViewLayout.setVisibility(isDataEnd ? View.GONE : View.VISIBLE);
			adapterData.addAll(getAdapterData());
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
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

	/** First page, or with more the page after the last row shown (lasttime cursor). */
	private void getDataFromServer(final boolean more) {
		String url = ((GlobalVariable) getApplication()).getgetdarentopicsAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid());
		params.put("pageno", "" + LIMIT);
		if (more && adapterData.size() > 0) {
			params.put("lasttime", "" + adapterData.get(adapterData.size() - 1).get("createtime"));
		}
		GsonRequest<DarenCasesDataBaseBean> gsonRequest = new GsonRequest<DarenCasesDataBaseBean>(
				this, Method.POST, url, DarenCasesDataBaseBean.class,
				new Response.Listener<DarenCasesDataBaseBean>() {
					@Override
					public void onResponse(DarenCasesDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						if (dataBean == null) {
							dataBean = new ArrayList<CaseListDataBean>();
						}
						isDataEnd = dataBean.size() < LIMIT;
						mHandler.sendEmptyMessage(more ? 3000 : 2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(more ? 3001 : 2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/** Row maps with the keys ListCommonAdapter reads (as DarenCasesActivity builds them). */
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
			for (int i = 0; i < bean.getCaseimgs().size(); i++) {
				tempMap.put("item_img" + i, bean.getCaseimgs().get(i));
			}
			tempMap.put("thumbsupcount", bean.getThumbsupcount());
			tempMap.put("objtype", bean.getObjtype());
			tempList.add(tempMap);
		}
		return tempList;
	}

	@Override
	public void onRefreshStarted(View view) {
		if (isLoadingFlag) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			isLoadingFlag = true;
			getDataFromServer(false);
		}
	}
}
