/*
 * Lets the user cancel an order by picking one of seven fixed reasons in a grid or typing a
 * reason, then posts the cancellation and returns RESULT_OK to the calling screen. ReasonAdapter
 * draws the reasons. A tap checks one reason, records its index and sends code 3000 on mHandler,
 * and handleMessage then copies that reason into cancelReason. The confirm button uses the grid
 * choice before any typed text. sendDataToServer posts uid, oid and the reason through a Volley
 * queue, and its listeners send 2000 on success or 2001 on failure. handleMessage dismisses the
 * loading view for both codes, and on success it finishes with the launching Intent's extras.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.CancelReasonTableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CancelOrderActivity extends SubPageFragmentActivity{
	/**
	 * Stays empty until a grid item is tapped, and nothing in this class clears it afterwards.
	 * Once a grid reason is chosen, it is always sent and any typed text is ignored.
	 */
	private String cancelReason = "";
	private String otherReason = "";
	private String order_id = "";
	private TextView confirm_btn;
	private CancelReasonTableGridView cancel_reason_gv;
	private EditText otherReasonText;
	private ReasonAdapter adapter;
	
	/** 数据请求队列*/
	private  RequestQueue mQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_order_view);
		init();
	}
	
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("取消预约");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// getStringExtra returns null when the extra is absent, which replaces the "" default. The
		// value is sent to the server as "oid".
		order_id = this.getIntent().getStringExtra("order_id");
		
		//实例化网络数据请求Queue
		mQueue = Volley.newRequestQueue(this);
		
		adapter = new ReasonAdapter(this);
		cancel_reason_gv = (CancelReasonTableGridView) findViewById(R.id.cancel_reason_gv);
		cancel_reason_gv.setAdapter(adapter);
		
		otherReasonText = (EditText) findViewById(R.id.other_reason_edit);
		
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid reason is only checked for being non-empty. Typed text is read only
				// when no grid reason exists, and it must be non-blank, so text made only of
				// spaces is rejected.
				if (StringUtils.isNotEmpty(cancelReason)) {
					showLoadingView(false);
					sendDataToServer(cancelReason);
				} else {
					otherReason = otherReasonText.getText().toString();
					if (StringUtils.isNotBlank(otherReason)) {
						showLoadingView(false);
						sendDataToServer(otherReason);
					} else {
						// Neither source gave a reason, so no request is sent and the loading view
						// is never shown.
						messageDialog.showDialogMessage("请选择原因或者输入其他原因");
					}
				}
			}
		});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Sent by ReasonAdapter after a tap. select_position is already set at that point, so it
		// is at least 0 here. The redraw recolours the old and new selections.
		case 3000:
			adapter.notifyDataSetChanged();
			cancelReason = adapter.getData().get(adapter.getSelect_position())
					.getReason();
			break;
		case 2000:
			dismissLoadingView();
			
			Intent it = new Intent();
			// Copies every extra of the launching Intent, including order_id, into the result so
			// the caller can tell which order was cancelled.
			it.putExtras(this.getIntent());
			setResult(RESULT_OK, it);
			finish();
			break;
		// On failure only the loading view is hidden, and the screen stays open so the user can
		// try again.
		case 2001:
			dismissLoadingView();
			break;
		}
		return super.handleMessage(msg);
	}
	
	class ReasonAdapter extends BaseAdapter {
		private List<ReasonBean> data = new ArrayList<ReasonBean>();
		/**
		 * Stays at -1 until the first tap. The check before unchecking the previous item relies on
		 * this value.
		 */
		private int select_position = -1;
		private LayoutInflater mInflater;
		private Context context;

		public ReasonAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			initData();
		}

		/**
		 * Adds the seven reasons in grid order, so a tap at position 0 selects the first one and
		 * position 6 selects the last.
		 */
		private void initData() {
			ReasonBean bean = new ReasonBean();
			bean.setReason("服务态度有点失望");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("敬业精神有待提高");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("专业程度需要加强");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("环境舒适度比较差");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("手术医生未曾露面");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("案例效果有些水分");
			data.add(bean);
			bean = new ReasonBean();
			bean.setReason("荷包太小价格太高");
			data.add(bean);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ReasonBean item = data.get(position);
			// Inflates a new row on every call instead of reusing convertView, so each row's
			// colour always comes fresh from the item's checked flag.
			convertView = mInflater.inflate(R.layout.cancel_reason_table_item,null);
			TextView reason = (TextView) convertView.findViewById(R.id.reason_name);
			reason.setText(item.getReason());
			
			if (item.isChecked()) {
				reason.setTextColor(context.getResources().getColor(R.color.pink_color1));
			} else {
				reason.setTextColor(context.getResources().getColor(R.color.gray_color1));
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps exactly one item checked. Example: tap position 2, then position 5.
					// Item 2 is unchecked, item 5 is checked, and select_position becomes 5.
					if (select_position >= 0) {
						data.get(select_position).setChecked(false);
					}
					item.setChecked(true);
					select_position = position;
					mHandler.sendEmptyMessage(3000);
				}
			});
			
			return convertView;
		}

		public List<ReasonBean> getData() {
			return data;
		}

		public void setData(List<ReasonBean> data) {
			this.data = data;
		}

		public int getSelect_position() {
			return select_position;
		}
	}
	
	/**
	 * Holds one reason's text and whether it is the current grid selection.
	 */
	public class ReasonBean {
		private String reason;
		private boolean checked;

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
	/***
	 * 取消订单接口
	 */
	private void sendDataToServer(String reason)
	{ 
		// The URL comes from the application object and is written to the log before the request
		// is built.
		String url = ((GlobalVariable) getApplication()).getGetCancelOrderAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();

		String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
		params.put("uid", uid);
		params.put("oid", order_id);
		// The value is either the grid reason text or the user's typed text, chosen by the confirm
		// click handler.
		params.put("cancelreason", reason);

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>
        (this,Request.Method.POST, url, BaseJsonBean.class, 
        		
        		new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean bean) 
            {
            	// The response body is not inspected, so any response that parses counts as
            	// success.
            	mHandler.sendEmptyMessage(2000);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) 
            {
            	mHandler.sendEmptyMessage(2001);
            }
        }, params);
      
        // Volley sends the request in the background. The listeners only report the outcome codes
        // on mHandler.
        mQueue.add(gsonRequest);
	}

}
