/*
 * Receives the result of a Weibo share. The SDK API is created with the app key, and the response
 * carried by the starting intent, or by a later one through onNewIntent, is delivered to
 * onResponse. There the error code picks a toast (0 success, 1 cancelled, 2 failed), a success is
 * also logged as a Umeng event, and the activity finishes in every case. onResume and onPause
 * forward to the application's Umeng hooks.
 */
package com.galratra.spreadbeauty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;

public class SinaShareActivity extends Activity implements IWeiboHandler.Response {
	private IWeiboShareAPI  mWeiboShareAPI = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, GlobalVariable.SINA_APP_KEY);
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets a new response here instead of through onCreate.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
    	String result = null;
        switch (baseResp.errCode) {
        case 0:
            result = "分享成功";
            MobclickAgent.onEvent(this, Constants.EVENT_ID_SHARE_SINAWB);
            break;
        case 1:
        	result = "取消操作";
            break;
        case 2:
        	result = "分享失败";
            break;
        default:
        	break;
        }
        // Any other code leaves result null, so no toast is shown before finishing.
        if(StringUtils.isNotBlank(result)) Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        this.finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	((GlobalVariable)this.getApplication()).umengOnResume(this);
    }
    
    @Override
    protected void onPause() {
    	((GlobalVariable)this.getApplication()).umengOnPause(this);
    	super.onPause();
    }
}
