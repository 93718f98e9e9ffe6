package com.galratra.spreadbeauty.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat Pay calls back here; the result code (0 paid, -1 error, -2 cancelled) goes to
 * WxPayActivity through "wechat_pay_broadcast".
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		Intent it = new Intent("wechat_pay_broadcast");
		it.putExtra("pay_result", resp.errCode);
		sendBroadcast(it);
		finish();
	}
}
