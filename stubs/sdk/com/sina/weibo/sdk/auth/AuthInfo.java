// Stand-in for the Weibo SDK: the app key, redirect URL and scope of a Weibo sign-in or share.
// The stand-in services (SsoHandler, WeiboShareSDK) answer without them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
