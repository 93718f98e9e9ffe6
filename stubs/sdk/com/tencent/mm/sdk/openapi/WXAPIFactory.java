// Stand-in for the WeChat SDK (libammsdk). No WeChat client is reachable here, so the stand-in
// plays the client's part at once: WeChat counts as installed, and every request is answered by
// starting the app's own wxapi entry activity with the response in the intent extras, which
// IWXAPI.handleIntent reads back.
//  - SendAuth.Req: WXEntryActivity gets errCode 0, a code stable per device ("wxcode-" + ANDROID_ID)
//    and the request's state.
//  - SendMessageToWX.Req: WXEntryActivity gets errCode 0.
//  - PayReq: WXPayEntryActivity gets errCode -2 (not paid); pay is billing and is not rebuilt.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}

	private static final class StandInWXAPI implements IWXAPI {
		private static final String EXTRA_TYPE = "_wxapi_command_type";
		private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
		private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
		private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
		private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
		private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
		private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";
		/** The API level of the WeChat client played here; Moments sharing needs 0x21020001. */
		private static final int SUPPORT_API = 0x21020001;

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			String entry;
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				entry = ".wxapi.WXEntryActivity";
				String androidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_AUTH_CODE, "wxcode-" + (androidId == null ? "device" : androidId));
				intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
			} else if (req instanceof SendMessageToWX.Req) {
				entry = ".wxapi.WXEntryActivity";
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			} else if (req instanceof PayReq) {
				entry = ".wxapi.WXPayEntryActivity";
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				intent.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
			} else {
				return false;
			}
			String pkg = context.getPackageName();
			intent.setComponent(new ComponentName(pkg, pkg + entry));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
				auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
				resp = auth;
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				PayResp pay = new PayResp();
				pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
				pay.extData = intent.getStringExtra(EXTRA_EXT_DATA);
				resp = pay;
				break;
			default:
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
