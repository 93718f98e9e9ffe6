// Stand-in for the WeChat SDK (libammsdk): the API object the app talks to. See WXAPIFactory for
// what the stand-in does.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Reads a response from an intent sent to a wxapi entry activity and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
