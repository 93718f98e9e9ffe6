/*
 * Collects an ID card number, bank and card number, plus a queue code or an amount depending on
 * how the screen was opened, and submits a queue request. Intent extras choose the mode: with
 * "oid" the queue code is hidden and a positive typed amount is required; with "price" and no oid
 * the queue code is hidden and the given amount is shown read-only; with neither, a queue code is
 * required and the amount is hidden. init requests the bank list, and message 4000 fills the
 * spinner and prefills the user's saved details. Messages 6000 and 6001 both store the entered
 * bank details in the global login data; 6000 also opens ReceiveMoneyActivity and closes.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.BankInfoDataBean;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.index.ReceiveMoneyActivity;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueueInfoActivity extends SubPageFragmentActivity {
	private EditText id_queuecode_edit, id_code_edit, id_price_edit,
			bank_code_edit;
	private TextView confirm_btn,readProtocol;
	private CheckBox confirmProtocolCB;
	private Spinner bankNameSpinner;
	private ArrayAdapter<String> bankNameAdapter;
	private BankInfoDataBean dataBean;
	private LoginDataBean infoBean;
	private MessageDialog promptDialog;
	private String id_code, bank_name, bank_code;
	/**
	 * Set from the "price" extra, from the typed amount in oid mode, and left at 0 when only a
	 * queue code is given.
	 */
	private double price;// 金额，来自传入值或输入
	private String oid;// 特定线上排队ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queue_info_view);
		init();
	}

	private void init() {
		setTitle("填写信息");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Used for the queue-code and amount prompts; the bank and protocol prompts go through the
		// inherited messageDialog.
		promptDialog = new MessageDialog(this);
		// 得到此值，则不能添加这个线下排队码
		oid = getIntent().getStringExtra("oid");

		infoBean = ((GlobalVariable) getApplication()).getLoginData();
		bankNameSpinner = (Spinner) findViewById(R.id.bank_name_spinner);
		bankNameAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_bankname, new ArrayList<String>());
		bankNameAdapter.setDropDownViewResource(R.layout.drop_down_item_view);
		bankNameSpinner.setAdapter(bankNameAdapter);
		bankNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		TextView tip_queuecode_edit = (TextView) findViewById(R.id.tip_queuecode_edit);
		id_queuecode_edit = (EditText) findViewById(R.id.id_queuecode_edit);
		if (getIntent().hasExtra("price") || !TextUtils.isEmpty(oid)) {
			id_queuecode_edit.setEnabled(false);
			id_queuecode_edit.setVisibility(View.GONE);
			tip_queuecode_edit.setVisibility(View.GONE);
		}
		id_code_edit = (EditText) findViewById(R.id.id_code_edit);
		id_price_edit = (EditText) findViewById(R.id.id_price_edit);
		// With no oid the amount field is either shown read-only or removed; with an oid it stays
		// editable for the user to type.
		if (TextUtils.isEmpty(oid)) {
			if (getIntent().hasExtra("price")) {
				id_queuecode_edit.setEnabled(false);
				id_queuecode_edit.setVisibility(View.GONE);
				tip_queuecode_edit.setVisibility(View.GONE);
				// Two fixed decimals, for example 1234.5 becomes "1234.50" and 0.5 becomes ".50",
				// since "#" allows no leading zero.
				DecimalFormat df = new DecimalFormat("#.00");
				id_price_edit.setText(df.format(getIntent().getDoubleExtra(
						"price", 0)));
				id_price_edit.setEnabled(false);
				price = getIntent().getDoubleExtra("price", 0);
			} else {
				id_price_edit.setEnabled(false);
				id_price_edit.setVisibility(View.GONE);
				LinearLayout.LayoutParams id_code_editLayoutParams = (LinearLayout.LayoutParams) id_code_edit
						.getLayoutParams();
				// With the amount field gone, the ID field gets a 10dp top margin, converted to
				// pixels with the app's stored density.
				id_code_editLayoutParams.setMargins(
						0,
						Util.dipTopx(10,
								((GlobalVariable) getApplication()).getDensity()),
						0, 0);
			}

		} else {
			id_queuecode_edit.setEnabled(false);
			id_queuecode_edit.setVisibility(View.GONE);
			tip_queuecode_edit.setVisibility(View.GONE);

		}
		bank_code_edit = (EditText) findViewById(R.id.bank_code_edit);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String queueCode = id_queuecode_edit.getText().toString()
						.trim();
				String priceStr = id_price_edit.getText().toString().trim();
				if (TextUtils.isEmpty(oid)) {
					if (!getIntent().hasExtra("price")
							&& TextUtils.isEmpty(queueCode)) {
						promptDialog.showDialogMessage("请输入排队码");
						return;
					}
				} else {
					// A non-numeric entry leaves typedPrice at 0, so "abc", "0" and "-5" are all
					// rejected while "300" sets price to 300.
					double typedPrice = 0;
					try {
						typedPrice = Double.parseDouble(priceStr);
					} catch (NumberFormatException e) {
					}
					if (typedPrice <= 0) {
						promptDialog.showDialogMessage("请填写正确的手术金额");
						return;
					}
					price = typedPrice;

				}

				id_code = id_code_edit.getText().toString();
				bank_code = bank_code_edit.getText().toString();
				// getSelectedItem returns null while the bank list is empty, which fails the check
				// below and shows the incomplete-card prompt.
				bank_name = (String) bankNameSpinner.getSelectedItem();
				if (StringUtils.isNotBlank(id_code)
						&& StringUtils.isNotBlank(bank_name)
						&& StringUtils.isNotBlank(bank_code)) {
					// confirmProtocolCB is assigned after this listener is registered; that works
					// because it is read only when the button is clicked.
					if (!confirmProtocolCB.isChecked()) {
						messageDialog.showDialogMessage("请同意排队返现协议");
					}else {
						startQueue();
					}
					
				} else {
					messageDialog.showDialogMessage("请填写完成银行卡相关信息");
				}

			}
		});

		confirmProtocolCB = (CheckBox) findViewById(R.id.cb_confirm_protocol);
		readProtocol = (TextView) findViewById(R.id.tv_read_protocol);
		readProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(QueueInfoActivity.this, HomeWebView.class);
				it.putExtra("url", "http://www.app.example/returnprotocol/1.html");
				it.putExtra("title", "排队返现协议");
				startActivity(it);
			}
		});
		
		getBankInfo();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 4000:
			dismissLoadingView();
			dataBean = (BankInfoDataBean) msg.obj;
			if (infoBean != null) {
				// append adds to whatever is already in the field rather than replacing it.
				if (StringUtils.isNotEmpty(infoBean.getUser_info().getIdcard())) {
					id_code_edit.append(infoBean.getUser_info().getIdcard());
				}
				List<String> bank_list = dataBean.getBank_list();
				for (String bankName : bank_list) {
					bankNameAdapter.add(bankName);
				}
				if (StringUtils
						.isNotEmpty(infoBean.getUser_info().getBankname())) {
					// The saved bank is selected by exact name match; with no match the spinner
					// keeps its default first entry.
					for (int i = 0; i < bankNameAdapter.getCount(); i++) {
						if (infoBean.getUser_info().getBankname()
								.equals(bankNameAdapter.getItem(i))) {
							bankNameSpinner.setSelection(i);
							break;
						}
					}
				}
				if (StringUtils.isNotEmpty(infoBean.getUser_info().getBankno())) {
					bank_code_edit.append(infoBean.getUser_info().getBankno());
				}
			}
			break;
		case 4001:
			dismissLoadingView();
			break;

		case 6000:
			dismissLoadingView();
			// The entered bank details are saved locally on both success and failure of the
			// request.
			updateUserInfo();
			Intent it = new Intent(QueueInfoActivity.this,
					ReceiveMoneyActivity.class);
			// 回到已打开的排队领钱并刷新(ReceiveMoneyActivity.onNewIntent)
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("receiveMoney", true);
			startActivity(it);
			finish();
			break;
		case 6001:
			dismissLoadingView();
			updateUserInfo();
			break;
		}

		return super.handleMessage(msg);
	}

	private void updateUserInfo() {
		// The shared login bean is changed in place and then handed back to GlobalVariable.
		LoginDataBean loginData = ((GlobalVariable) getApplication())
				.getLoginData();
		loginData.getUser_info().setBankname(bank_name);
		loginData.getUser_info().setBankno(bank_code);
		loginData.getUser_info().setIdcard(id_code);

		((GlobalVariable) getApplication())
				.setLoginData(loginData);

	}

	private void startQueue() {
		showLoadingView(false);
		String queueCode = id_queuecode_edit.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();

		if (!TextUtils.isEmpty(oid)) {
			params.put("orid", oid);
		}
		// lineupcode is always sent, as an empty string when its field was hidden; orid is added
		// only in oid mode.
		params.put("lineupcode", queueCode);
		params.put("uid", infoBean.getUser_info().getUid());
		params.put("price", price + "");
		// issurplus comes from an int intent extra, defaulting to 0 when absent.
		params.put("issurplus", getIntent().getIntExtra("issurplus", 0) + "");
		params.put("idcard", id_code);
		params.put("bankname", bank_name);
		params.put("bankno", bank_code);
		APIs.getInstance(this).startQueue(mHandler, params);

	}

	private void getBankInfo() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		APIs.getInstance(this).getBankInfo(mHandler, params);
	}
}
