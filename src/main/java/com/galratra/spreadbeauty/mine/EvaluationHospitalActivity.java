/*
 * Lets the user rate and review a hospital for an order. Order and hospital details come from the
 * launching Intent, and the screen shows the hospital's avatar and name. On confirm, it requires a
 * rating above zero and non-blank text before posting uid, oid, hid, degree and content. Success
 * (2000) closes the screen, and failure (2001) only hides the loading view.
 */
package com.galratra.spreadbeauty.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EvaluationHospitalActivity extends SubPageFragmentActivity {
	protected static final int REQUEST_CODE_TO_QUEUE_INFO = 10086;
	
	private TextView confirm_btn;
	private ImageView hospital_img;
	private TextView name_text;
	private String evaluation_text = "";
	/**
	 * Holds the star rating truncated to an int, and is sent as the "degree" parameter.
	 */
	private int degree;
	private int position;
	private RatingBar evaluation_rb;
	private EditText evaluation_edit;

	private String oid;
	private int lineup_status;
	private String hospital_id;
	private String hospital_name;
	private String hospital_avatar;
	
	/** 数据请求队列*/
	private  RequestQueue mQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_hospital_view);
		init();
	}
	
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("评价医院");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		//实例化网络数据请求Queue
		mQueue = Volley.newRequestQueue(this);
		
		// The keys read here are oid, lineup_status, h_id, h_name, h_avatar and position. Missing
		// string extras become null, and missing int extras default to -1.
		oid = getIntent().getStringExtra("oid");
		lineup_status = getIntent().getIntExtra("lineup_status", -1);
		hospital_id = getIntent().getStringExtra("h_id");
		hospital_name = getIntent().getStringExtra("h_name");
		hospital_avatar = getIntent().getStringExtra("h_avatar");
		position = getIntent().getIntExtra("position", -1);
		
		hospital_img = (ImageView) findViewById(R.id.hospital_img);
		// The avatar loads asynchronously and the view is made visible only when the drawable
		// arrives.
		loadImage(hospital_avatar, hospital_img);
		name_text = (TextView) findViewById(R.id.hospital_text);
		// String concatenation turns a missing name into the text "null".
		name_text.setText("请给" + hospital_name + "评分");
		evaluation_rb = (RatingBar) findViewById(R.id.evaluation_rb);
		evaluation_edit = (EditText) findViewById(R.id.evaluation_edit);
		
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluation_text = evaluation_edit.getText().toString();
				// The cast drops any fraction. For example, 3.5 stars sends 3, and 0.5 stars
				// becomes 0 and is rejected below.
				degree = (int) evaluation_rb.getRating();
				// Both a rating and non-blank text are required. Otherwise a prompt is shown and
				// no request is made.
				if (degree > 0 && StringUtils.isNotBlank(evaluation_text)) {
					showLoadingView(false);
					sendDataToServer();
					
				} else {
					messageDialog.showDialogMessage("请您给出评价");
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			dismissLoadingView();
			
			// No result is set before finishing, unlike the cancellation screen.
			finish();
			break;
		// On failure the screen stays open with the user's input, so they can resubmit.
		case 2001:
			dismissLoadingView();
			break;
		}
		return super.handleMessage(msg);
	}
	
	/***
	 * 评论医院接口
	 */
	private void sendDataToServer()
	{ 
		String url = ((GlobalVariable) getApplication()).getGetHospitalJudgeAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();

		String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
		params.put("uid", uid);
		params.put("oid", oid);
		params.put("hid", hospital_id);
		// The integer rating is sent as a decimal string, for example "4".
		params.put("degree", degree + "");
		params.put("content", evaluation_text);

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>
        (this,Request.Method.POST, url, BaseJsonBean.class, 
        		
        		new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean bean) 
            {
            	// The response body is not read, so any response that parses counts as success.
            	mHandler.sendEmptyMessage(2000);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) 
            {
            	mHandler.sendEmptyMessage(2001);
            }
        }, params);
      
        mQueue.add(gsonRequest);
	}
	
	/**
	 * The shared AsyncImageLoader fetches the image. The callback sets the drawable and makes the
	 * view visible.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader()
				.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
