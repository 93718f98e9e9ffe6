package com.galratra.spreadbeauty.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * WeChat calls back here after a login (SendAuth) or a share. A granted login stores the code and
 * tells LoginActivity through the sticky "wechat_login_broadcast"; a share shows its outcome and
 * a successful one is counted.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (resp instanceof SendAuth.Resp) {
			// 登录授权: only a granted login hands a code to LoginActivity
			if (resp.errCode == 0) {
				((GlobalVariable) getApplication()).setWechatCode(((SendAuth.Resp) resp).code);
				sendStickyBroadcast(new Intent(Constants.WECHAT_LOGIN_BR_FILTER));
			}
		} else {
			// 分享
			if (resp.errCode == 0) {
				MobclickAgent.onEvent(this, Constants.EVENT_ID_SHARE_WX);
			}
			Toast.makeText(getApplicationContext(), resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功"
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "分享取消" : "分享失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
