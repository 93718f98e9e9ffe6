// Stand-in for the Weibo SDK: implemented by the activity that receives the share result.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
