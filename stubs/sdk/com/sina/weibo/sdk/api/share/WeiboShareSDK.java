// Stand-in for the Weibo SDK. Weibo sharing is a service not rebuilt here, so the stand-in plays
// the Weibo client's part at once: sendRequest answers a successful share (errCode 0) by starting
// the SDK's result action "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY" inside the sending
// app (the manifest maps it to the activity that handles the result), and handleWeiboResponse
// reads that result back from the intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {
	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareAPI();
	}

	private static final class StandInShareAPI implements IWeiboShareAPI {
		private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
		private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
		private static final String EXTRA_TRANSACTION = "_weibo_transaction";

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			Intent intent = new Intent(ACTION_SDK_REQ_ACTIVITY);
			intent.setPackage(activity.getPackageName());
			intent.putExtra(EXTRA_ERRCODE, 0);
			intent.putExtra(EXTRA_TRANSACTION, request == null ? null : request.transaction);
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
