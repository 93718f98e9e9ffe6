/*
 * Loads one doctor's profile, selected by the "did" intent extra, and shows it in a list header
 * above that doctor's cases. init hides the header, attaches it to the list and posts a single
 * request; the success callback stores the response bean and posts code 2000, which fills the
 * header and sets the adapter. The hospital name comes from the "hname" extra rather than the
 * response. On failure only the loading view is closed, and the header stays hidden.
 */
package com.galratra.spreadbeauty.index;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.galratra.spreadbeauty.bean.DoctorDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.DoctorDetailDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader.ImageCallback;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoctorDetailActivity extends SubPageFragmentActivity {
	private LinearLayout mHeaderView;
	/**
	 * Both come from the launching intent; did is the only request parameter and hname is
	 * displayed unchanged.
	 */
	private String did, hname;
	private DoctorDetailAdapter adapter;
	private RequestQueue mQueue;
	private ImageView doctor_avatar;
	private TextView doctor_name;
	private TextView doctor_level;
	private TextView doctor_hospital;
	private TextView doctor_notice;
	private ListView mListView;
	private TextView tips;
	/**
	 * Set only by the success callback, and read by initView and getAdapterData after code 2000
	 * arrives.
	 */
	private DoctorDetailDataBean dataBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_view);
		init();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("医生详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		did = getIntent().getStringExtra("did");
		hname = getIntent().getStringExtra("hname");

		mQueue = Volley.newRequestQueue(this);
		adapter = new DoctorDetailAdapter(this);

		// 加入头部View
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.doctor_detail_header, null);
		// Hidden so that no empty labels appear before the profile arrives.
		mHeaderView.setVisibility(View.GONE);
		doctor_avatar = (ImageView) mHeaderView.findViewById(R.id.doctor_avatar);
		doctor_name = (TextView) mHeaderView.findViewById(R.id.doctor_name);
		doctor_level = (TextView) mHeaderView.findViewById(R.id.doctor_level);
		doctor_hospital = (TextView) mHeaderView.findViewById(R.id.doctor_hospital);
		doctor_notice = (TextView) mHeaderView.findViewById(R.id.doctor_notice);
		tips = (TextView) mHeaderView.findViewById(R.id.tips);

		// Now find the list view
		mListView = (ListView) findViewById(R.id.doctor_detail_list);
		// The header is attached before the adapter is set, and the adapter is only set once data
		// has arrived.
		mListView.addHeaderView(mHeaderView);
		showLoadingView(false);
		getDataFromServer();
	}

	/**
	 * Code 2000 fills the view before closing the loading view; code 2001 only closes it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			initView();
			dismissLoadingView();
			break;
		case 2001:
			dismissLoadingView();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Runs once per successful response and sets a fresh adapter, so calling it again replaces the
	 * case list.
	 */
	private void initView() {
		mHeaderView.setVisibility(View.VISIBLE);
		loadImage(dataBean.getAvatar(), doctor_avatar);
		doctor_name.setText(dataBean.getName());
		doctor_level.setText(dataBean.getQualification());
		// The hospital shown is whatever the caller passed in "hname", not a value from the
		// server.
		doctor_hospital.setText(hname);
		doctor_notice.setText("介绍　" + dataBean.getDesc());
		// An empty case list only changes the tips text; the adapter is still set with zero rows.
		if(dataBean.getCases().size()==0){
			tips.setText("暂无作品");
		}
		adapter.setData(getAdapterData());
		mListView.setAdapter(adapter);
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) this.getApplication()).getGetHospitalDoctorDetailAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		// A missing "did" extra puts a null value into the parameter map.
		params.put("did", did);
		GsonRequest<DoctorDetailDataBaseBean> gsonRequest = new GsonRequest<DoctorDetailDataBaseBean>(
				this, Method.POST, url, DoctorDetailDataBaseBean.class,
				new Response.Listener<DoctorDetailDataBaseBean>() {
					@Override
					public void onResponse(DoctorDetailDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						mHandler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Builds one map per case using the adapter's keys; unlike the topic list it stores no
	 * "objtype".
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (CaseListDataBean bean : dataBean.getCases()) {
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
			// Images are stored as item_img0 to item_img(n-1), with n kept under img_size, e.g. 2
			// images give item_img0 and item_img1.
			for (int i = 0; i < bean.getCaseimgs().size(); i++) {
				tempMap.put("item_img" + i, bean.getCaseimgs().get(i));
			}
			tempMap.put("thumbsupcount", bean.getThumbsupcount());
			tempList.add(tempMap);
		}
		return tempList;
	}

	/**
	 * The image view is made visible only when the loader's callback delivers a drawable, so it is
	 * hidden or shown by the load rather than by the layout.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader()
				.loadDrawable(url, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
