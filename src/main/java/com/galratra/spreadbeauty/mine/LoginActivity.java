/*
 * Signs a user in by phone plus SMS code, or through the WeChat, QQ or Weibo SDKs. Each route
 * posts its credentials to the server through APIs with mHandler, and the reply arrives in
 * handleMessage. A successful reply with a uid triggers a user-info fetch, whose result is stored
 * in the application's login data before the activity broadcasts the login and finishes with
 * RESULT_OK. Every failure branch funnels into WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL, which hides
 * the loading view and shows one error message. WeChat results come back as a broadcast rather
 * than a callback.
 */
package com.galratra.spreadbeauty.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.LoginServerDataBean;
import com.galratra.spreadbeauty.bean.UserInfoDataBean;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LoginActivity extends SubPageFragmentActivity {

	private EditText phone_edit;
	private EditText code_edit;
	
	private TextView phone_login_btn;
	private TextView wchat_login_btn;
	private TextView qq_login_btn;
	private TextView sina_login_btn;
	private Chronometer get_code_btn;
	
	private String phone;
	private String code;
	
	private IWXAPI mWxApi;
	
	private Tencent mTencent;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it stays live for the whole life of
	 * the activity.
	 */
	private WechatLoginReceiver wechatloginReceiver;
	
	private TencentListener tencentListener;
	
	private AuthInfo mSinaAuthInfo;
	
	private SsoHandler mSinaSsoHandler;
	
	private SinaAuthListener sinaAuthListener;
	
	/**
	 * Absolute deadline in elapsed-realtime seconds, not a remaining count; zero means no
	 * countdown has started.
	 */
	private long time_left = 0;
	
	public LoginActivity() {
		mWxApi = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		init();
		
		wechatloginReceiver = new WechatLoginReceiver(mHandler, this); //注册微信登录信息
		registerReceiver(wechatloginReceiver, new IntentFilter(Constants.WECHAT_LOGIN_BR_FILTER));
		
		
		tencentListener = new TencentListener(); //qq授权登录
		
		//sina授权
		mSinaAuthInfo = new AuthInfo(this, GlobalVariable.SINA_APP_KEY, GlobalVariable.SINA_REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSinaSsoHandler = new SsoHandler(this, mSinaAuthInfo);
		sinaAuthListener = new SinaAuthListener();
	}
	
	/**
	 * The null check and reset keep a second call from unregistering the receiver twice.
	 */
	@Override
	protected void onDestroy() {
		if (wechatloginReceiver!=null) {
			unregisterReceiver(wechatloginReceiver);
			wechatloginReceiver = null;
		}
		super.onDestroy();
	}

	private void init(){
		
		setTitle("登录");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		get_code_btn = (Chronometer) findViewById(R.id.get_code_btn);
		get_code_btn.setText("发送验证码");
		// The chronometer is used only for its once-per-second tick; its own elapsed time is
		// overwritten by the text set here.
		get_code_btn.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Remaining = deadline minus now. For example, with time_left 1059 and now 1010 s
				// the label reads "49 S". At zero the ticking stops and the button is re-enabled.
				if ((time_left-SystemClock.elapsedRealtime()/1000)>0) {
					get_code_btn.setEnabled(false);
					get_code_btn.setText((time_left-SystemClock.elapsedRealtime()/1000)%60+" S");
				}else {
					get_code_btn.stop();
					get_code_btn.setEnabled(true);
					get_code_btn.setText("发送验证码");
				}
			}
		});
		get_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phone_edit.getText().toString().trim();
				// Only the length is checked, so any 11 characters pass. The button stays disabled
				// until message 1000 starts the countdown or 1001 re-enables it.
				if (StringUtils.isNotBlank(phone)&&phone.length()==11) {//发送验证码
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					APIs.getInstance(LoginActivity.this).sendMsgCodeData(mHandler, params);
					get_code_btn.setEnabled(false);
				}else {
					messageDialog.showDialogMessage("请输入11位手机号码");
				}
			}
		});
		
		phone_login_btn = (TextView) findViewById(R.id.phone_login_btn);
		phone_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phone_edit.getText().toString().trim();
				code = code_edit.getText().toString().trim();
				// The loading view is shown only once both fields pass; handleMessage's failure
				// path dismisses it.
				if (StringUtils.isNotBlank(phone)&&phone.length()==11) {
					if (StringUtils.isNotBlank(code)) {
						showLoadingView(false);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("phone", phone);
						params.put("code", code);
						APIs.getInstance(LoginActivity.this).sendPhoneToServer(mHandler,params);
					}else {
						messageDialog.showDialogMessage("请输入验证码");
					}
				}else {
					messageDialog.showDialogMessage("请输入11位手机号码");
				}
			}
		});
		
		wchat_login_btn = (TextView) findViewById(R.id.wchat_login_btn);
		wchat_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The API object is created and registered on every tap. Without the app
				// installed, no request is sent.
				mWxApi = WXAPIFactory.createWXAPI(LoginActivity.this, GlobalVariable.WECHAT_APP_ID,false);
				mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);
				if (!mWxApi.isWXAppInstalled()) {
					messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
				}else {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_login_from_spreadbueaty";
					mWxApi.sendReq(req);
				}
			}
		});
		
		qq_login_btn = (TextView) findViewById(R.id.qq_login_btn);
		qq_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTencent = Tencent.createInstance(GlobalVariable.TENCENT_APP_ID, getApplicationContext());
				if (mTencent!=null) {
					// With a session already valid, this tap only logs out and starts no login, so
					// a second tap is needed to sign in.
					if (!mTencent.isSessionValid()) {
						mTencent.login(LoginActivity.this, "all", tencentListener);
				    }else {
				    	mTencent.logout(LoginActivity.this);
				    }
				}
			}
		});
		
		sina_login_btn = (TextView) findViewById(R.id.sina_login_btn);
		sina_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSinaSsoHandler!=null&&sinaAuthListener!=null) {
					mSinaSsoHandler.authorize(sinaAuthListener);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Every activity result is passed to the Weibo handler first. QQ results are routed by
		// request code, and the superclass still receives all of them.
		if (mSinaSsoHandler!=null) {
			mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 11101) { // QQ登录请求
			Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Login replies move through a chain of message codes: each _SUCC case fetches user info when
	 * isLogin is true and the uid is non-empty, and otherwise re-posts its matching _FAIL code.
	 * Each _FAIL code re-posts the shared final failure, so the user sees one message whatever the
	 * route.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_SUCC:
			UserInfoDataBean userInfoDataBean = (UserInfoDataBean) msg.obj;
			// If the application has no login data yet, the user info is discarded and the flow
			// goes to the failure path.
			LoginDataBean loginDataBean = ((GlobalVariable)getApplication()).getLoginData();
			if (loginDataBean!=null) {
				loginDataBean.setUser_info(userInfoDataBean);
				loginDataBean.setLogin(true);
				((GlobalVariable)getApplication()).setLoginData(loginDataBean);
				// The stored data is marked logged in before the broadcast, so receivers of
				// isLogin=true can read it at once.
				Intent it = new Intent(Constants.PUSH_BR_FILTER);
				it.putExtra("isLogin", true);
				sendBroadcast(it);
				setResult(RESULT_OK);
				finish();
			}else {
				mHandler.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
			}
			break;
		case Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL:
			dismissLoadingView();
			messageDialog.showDialogMessage("登录失败");
			break;
		case Constants.WHAT_PHONE_SEND_TO_SERVER_SUCC: // 登录成功后获取用户信息
			LoginServerDataBean infoBean = (LoginServerDataBean) msg.obj;
			if (infoBean.isLogin()) {
				if(StringUtils.isNotEmpty(infoBean.getUid()))
					APIs.getInstance(this).getMyInfoAfterLogin(mHandler, infoBean.getUid());
				else
					mHandler.sendEmptyMessage(Constants.WHAT_PHONE_SEND_TO_SERVER_FAIL);
			}else {
				mHandler.sendEmptyMessage(Constants.WHAT_PHONE_SEND_TO_SERVER_FAIL);
			}
			break;
		case Constants.WHAT_PHONE_SEND_TO_SERVER_FAIL:
			mHandler.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
			break;

		case Constants.WHAT_WECHAT_SEND_TO_SERVER_SUCC: // 登录成功后获取用户信息
			infoBean = (LoginServerDataBean) msg.obj;
			if (infoBean.isLogin()) {
				if(StringUtils.isNotEmpty(infoBean.getUid()))
					APIs.getInstance(this).getMyInfoAfterLogin(mHandler, infoBean.getUid());
				else
					mHandler.sendEmptyMessage(Constants.WHAT_WECHAT_SEND_TO_SERVER_FAIL);
			}else {
				mHandler.sendEmptyMessage(Constants.WHAT_WECHAT_SEND_TO_SERVER_FAIL);
			}
			break;
		case Constants.WHAT_WECHAT_SEND_TO_SERVER_FAIL:
			mHandler.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
			break;

		case Constants.WHAT_QQ_SEND_TO_SERVER_SUCC: // 登录成功后获取用户信息
			infoBean = (LoginServerDataBean) msg.obj;
			if (infoBean.isLogin()) {
				if(StringUtils.isNotEmpty(infoBean.getUid()))
					APIs.getInstance(this).getMyInfoAfterLogin(mHandler, infoBean.getUid());
				else
					mHandler.sendEmptyMessage(Constants.WHAT_QQ_SEND_TO_SERVER_FAIL);
			}else {
				mHandler.sendEmptyMessage(Constants.WHAT_QQ_SEND_TO_SERVER_FAIL);
			}
			break;
		case Constants.WHAT_QQ_SEND_TO_SERVER_FAIL:
			mHandler.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
			break;
			
		case Constants.WHAT_WEIBO_SEND_TO_SERVER_SUCC://登录成功后获取用户信息
			infoBean = (LoginServerDataBean) msg.obj;
			if (infoBean.isLogin()) {
				if(StringUtils.isNotEmpty(infoBean.getUid()))
					APIs.getInstance(this).getMyInfoAfterLogin(mHandler, infoBean.getUid());
				else
					mHandler.sendEmptyMessage(Constants.WHAT_WEIBO_SEND_TO_SERVER_FAIL);
			}else {
				mHandler.sendEmptyMessage(Constants.WHAT_WEIBO_SEND_TO_SERVER_FAIL);
			}
			break;
		case Constants.WHAT_WEIBO_SEND_TO_SERVER_FAIL:
			mHandler.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
			break;
			
		case 1000: // 验证码发送成功，开始倒计时
			// Sets a 59-second deadline from now; the tick listener counts down against it and
			// restores the button when it passes.
			time_left = 59+SystemClock.elapsedRealtime()/1000;
			get_code_btn.start();
			messageDialog.showDialogMessage("发送成功");
			break;
		case 1001:
			// The button is re-enabled with no countdown, so the user can request a code again at
			// once.
			get_code_btn.setEnabled(true);
			break;
			
		default:
			break;
		}
		
		// Every message, handled here or not, also goes to the superclass.
		return super.handleMessage(msg);
	}


	private class SinaAuthListener implements WeiboAuthListener{
		@Override
		public void onComplete(Bundle values) {
			// Requires a non-null bundle that parses to a token with a valid session. The token
			// and uid must also be non-blank before the server call; any gap shows the same
			// failure message.
			if (values!=null&&Oauth2AccessToken.parseAccessToken(values)!=null&&Oauth2AccessToken.parseAccessToken(values).isSessionValid()) {
				
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if(StringUtils.isNotBlank(accessToken.getToken())&&StringUtils.isNotBlank(accessToken.getUid())){
					showLoadingView(false);
					Map<String, String> params = new HashMap<String, String>();
					params.put("code", accessToken.getToken());
					params.put("weibouid", accessToken.getUid());
					APIs.getInstance(LoginActivity.this).sendWeiboCodeToServer(mHandler, params);
				}else{
					messageDialog.showDialogMessage("微博登录失败");
				}
				
			}else {
				messageDialog.showDialogMessage("微博登录失败");
			}
				
		}
		@Override
		public void onCancel() {
			messageDialog.showDialogMessage("操作取消");
		}
		@Override
		public void onWeiboException(WeiboException e) {
			messageDialog.showDialogMessage("微博登录失败");
		}
		
	}
	
	private class TencentListener implements IUiListener{
		@Override
		public void onComplete(Object response) {
			if (response==null) {
				messageDialog.showDialogMessage("qq登录失败");
			}else {
				// The response is cast to JSONObject; an empty object counts as failure.
				JSONObject json = (JSONObject) response;
		        if(json!=null&&json.length()==0){
		            messageDialog.showDialogMessage("qq登录失败");
		        }else {
		        	// optString returns an empty string for a missing key, which the isNotEmpty
		        	// check below rejects.
		        	String token = json.optString("access_token");
		        	String openid = json.optString("openid");
		        	if (StringUtils.isNotEmpty(token)&&StringUtils.isNotEmpty(openid)) {
		        		showLoadingView(false);
			        	Map<String, String> params = new HashMap<String, String>();
			        	params.put("code", token);
			        	params.put("openid", openid);
			        	APIs.getInstance(LoginActivity.this).sendQQCodeToServer(mHandler, params);
					}else {
						messageDialog.showDialogMessage("qq登录失败");
					}
				}
			}
		}
		@Override
		public void onError(UiError e) {
			messageDialog.showDialogMessage("qq登录失败");
		}
		@Override
		public void onCancel() {
			messageDialog.showDialogMessage("取消操作");
		}
	}
    
    /**
     * Static, so it holds the handler and activity only through these fields.
     */
    private static class WechatLoginReceiver extends BroadcastReceiver{
    	private Handler handler;
    	private SubPageFragmentActivity activity;
    	
    	public WechatLoginReceiver(Handler handler,SubPageFragmentActivity activity) {
			this.handler = handler;
			this.activity = activity;
		}
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The sticky broadcast is removed so it is not delivered again to a later
    		// registration.
    		activity.removeStickyBroadcast(intent);
    		activity.showLoadingView(false);
    		// Nothing from the intent is passed on; the call receives only the handler, whose
    		// reply arrives as WHAT_WECHAT_SEND_TO_SERVER_SUCC or _FAIL.
    		APIs.getInstance(activity).sendWxCodeToServer(handler);
    	}
    }
}
