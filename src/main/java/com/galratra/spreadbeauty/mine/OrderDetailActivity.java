package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.OrderDetailDataBean;
import com.galratra.spreadbeauty.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情: reads the "oid" extra and shows the order from APIs.getGetOrderDetailAPI
 * (99982 / 99981).
 */
public class OrderDetailActivity extends SubPageFragmentActivity {

	private TextView order_id;
	private TextView hospital_name;
	private TextView project_name;
	private TextView order_price;
	private TextView create_time;
	private TextView order_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_view);
		init();
	}

	private void init() {
		setTitle("订单详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		order_id = (TextView) findViewById(R.id.order_id);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		project_name = (TextView) findViewById(R.id.project_name);
		order_price = (TextView) findViewById(R.id.order_price);
		create_time = (TextView) findViewById(R.id.create_time);
		order_content = (TextView) findViewById(R.id.order_content);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid());
		params.put("oid", getIntent().getStringExtra("oid"));
		showLoadingView(false);
		APIs.getInstance(this).getGetOrderDetailAPI(mHandler, params);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.WHAT_GET_ORDER_DETAIL_SUCC:
			dismissLoadingView();
			OrderDetailDataBean bean = (OrderDetailDataBean) msg.obj;
			if (bean != null) {
				order_id.setText(bean.getOid());
				hospital_name.setText(bean.getHospitalname());
				// A product order shows the product, a plain appointment its projects.
				if (!TextUtils.isEmpty(bean.getProduct_title())) {
					project_name.setText(bean.getProduct_title());
				} else {
					project_name.setText(Util.ShowNameStyle(bean.getSpnames()));
				}
				order_price.setText("¥" + Util.formatNumber(bean.getOrderprice(), 2, 2));
				create_time.setText(Util.getCreateTime(bean.getCreatetime()));
				order_content.setText(bean.getContent());
			}
			break;
		case Constants.WHAT_GET_ORDER_DETAIL_FAIL:
			dismissLoadingView();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
