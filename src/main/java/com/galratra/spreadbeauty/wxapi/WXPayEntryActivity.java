package com.galratra.spreadbeauty.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galratra.spreadbeauty.GlobalVariable;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay calls back here; the result code (0 paid, -1 error, -2 cancelled) goes to
 * WxPayActivity through "wechat_pay_broadcast".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, GlobalVariable.WECHAT_APP_ID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent it = new Intent("wechat_pay_broadcast");
		it.putExtra("pay_result", resp.errCode);
		sendBroadcast(it);
		finish();
	}
}
