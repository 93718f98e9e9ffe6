package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.SurplusDataBean;
import com.galratra.spreadbeauty.util.Util;

/**
 * 我的余额: shows the balance from APIs.getSurplus (2000 / 2001). 提现 opens QueueInfoActivity with
 * the whole balance (price, issurplus=1); 提现记录 opens CashRecordsActivity. The balance is
 * read again on every resume, so it is current after a cash-out.
 */
public class MoneyWalletActivity extends SubPageFragmentActivity {

	private TextView total_text;
	private TextView tip_text;
	private TextView dynamic_tip_text;
	private TextView cash_btn;
	private SurplusDataBean dataBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_wallet_view);
		init();
	}

	private void init() {
		setTitle("我的余额");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		total_text = (TextView) findViewById(R.id.total_text);
		tip_text = (TextView) findViewById(R.id.tip_text);
		dynamic_tip_text = (TextView) findViewById(R.id.dynamic_tip_text);

		cash_btn = (TextView) findViewById(R.id.cash_btn);
		cash_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataBean != null && dataBean.getTotal() > 0) {
					Intent it = new Intent(MoneyWalletActivity.this, QueueInfoActivity.class);
					it.putExtra("price", dataBean.getTotal());
					it.putExtra("issurplus", 1);
					startActivity(it);
				} else {
					messageDialog.showDialogMessage("暂无可提现的余额");
				}
			}
		});

		findViewById(R.id.records_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoneyWalletActivity.this, CashRecordsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoadingView(false);
		APIs.getInstance(this).getSurplus(mHandler);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			dismissLoadingView();
			dataBean = (SurplusDataBean) msg.obj;
			if (dataBean != null) {
				total_text.setText("¥" + Util.formatNumber(dataBean.getTotal(), 2, 2));
				tip_text.setText(dataBean.getTip() == null ? "" : dataBean.getTip());
				dynamic_tip_text.setText(dataBean.getDynamictip() == null ? "" : dataBean.getDynamictip());
			}
			break;
		case 2001:
			dismissLoadingView();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
