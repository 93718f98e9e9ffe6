/*
 * Base activity for sub-pages that adds a sliding menu, a loading dialog, keyboard and Umeng
 * hooks, and sharing to WeChat, QQ and Sina Weibo. Opening the menu ends the page, and the loading
 * dialog is shown or hidden only through messages to mHandler. A subclass calls createShareDialog
 * and then showShareDialog with a ShareDataBean, and ShareDialog calls back into the onShare
 * methods here. The WeChat and Weibo paths run AsyncTasks that fetch the share picture, fall back
 * to a bundled image and shrink large bitmaps before sending. The QQ path hands the URLs to the
 * Tencent SDK, and its result returns through onActivityResult to qqShareListener.
 */
package com.galratra.spreadbeauty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.util.AccessTokenKeeper;
import com.galratra.spreadbeauty.util.BitmapUtil;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.widget.CustomProgressDialog;
import com.galratra.spreadbeauty.widget.ShareDialog;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class SubPageFragmentActivity extends SlidingFragmentActivity implements Handler.Callback,ShareDialog.IShareDialogListener {
	/**
	 * Set in onCreate, so setSlidingMenu only works after onCreate has run.
	 */
	private SlidingMenu sm = null;
	protected MessageDialog messageDialog=null;
	private CustomProgressDialog progressDialog=null;
	protected Handler mHandler=null;
	/**
	 * SHOW and DISMISS are the only message codes handleMessage acts on; any other code is
	 * ignored.
	 */
	private static final int DISMISS = 10001;
	private static final int SHOW = 10002;
	protected ShareDialog shareDialog;
	private boolean isSharing=false;
	private Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI;
	private IWXAPI mWxApi=null;
	private ProgressDialog shareImgDialog;
	/**
	 * ShareWXTask sends to the timeline scene only when getWXAppSupportAPI() is at least this
	 * value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Receives the QQ share outcome through onActivityResult; only a completed share records the
	 * Umeng event EVENT_ID_SHARE_QQ.
	 */
	private IUiListener qqShareListener=new IUiListener() {
        public void onCancel() {
        	messageDialog.showDialogMessage("分享取消");
        }
        public void onComplete(Object response) {
        	messageDialog.showDialogMessage("分享成功");
        	MobclickAgent.onEvent(SubPageFragmentActivity.this, Constants.EVENT_ID_SHARE_QQ);
        }
        public void onError(UiError e) {
        	messageDialog.showDialogMessage("分享失败");
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.messageDialog=new MessageDialog(this);
		setBehindContentView(R.layout.menu_frame);
		sm = getSlidingMenu();
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Opening the menu by swipe finishes the page, so the swipe works as a back gesture;
		// subclasses override finishingToDo to change this.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {			
			@Override
			public void onOpened() {
				finishingToDo();
			}
		});
		progressDialog=new CustomProgressDialog(this);
		// The Handler is built on the main thread, so it uses the main looper and handleMessage
		// always runs there, whatever thread posts. showLoadingView and dismissLoadingView fail if
		// called before this line, because mHandler is still null.
		mHandler=new Handler(this);
		
		// Registered once per activity; ShareSinaWbTask.onPostExecute sends through this instance.
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this,GlobalVariable.SINA_APP_KEY);
		mWeiboShareAPI.registerApp();
	}
	protected void finishingToDo(){
		this.finish();
	}
	protected void setSlidingMenu(boolean activate){
		if(activate){
			// TOUCHMODE_FULLSCREEN lets a swipe anywhere on the page open the menu; TOUCHMODE_NONE
			// turns swiping off.
			this.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else{
			this.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 显示等待框
	 * @param isTouchAble 外部是否可以点击
	 */
	public void showLoadingView(boolean isTouchAble){
		// The flag travels boxed in msg.obj, and handleMessage casts it back to Boolean.
		Message msg=mHandler.obtainMessage(SHOW, isTouchAble);
		mHandler.sendMessage(msg);
	}
	/**
	 * 关闭等待框
	 */
	public void dismissLoadingView(){
		mHandler.sendEmptyMessage(DISMISS);
	}
	/**
	 * 是否正在显示等待框
	 */
	protected boolean isShowingLoadingView(){
		if(progressDialog!=null){
			return progressDialog.isShowing();
		}
		return false;
	}
	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftKeyboard(){
		// With no focused view there is no window token, so there is nothing to hide.
		if(this.getCurrentFocus()!=null){
			((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	@Override 
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}

	@Override 
	protected void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this);
		// Umeng pause is reported before super.onPause, while resume is reported after
		// super.onResume, so tracking brackets the visible period.
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before the window goes away. mTencent is non-null only after
		// a QQ share has run.
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();	
		}
		if(shareDialog!=null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
		if (mTencent != null) {
			mTencent.releaseResource();
		}
		super.onDestroy();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case SHOW:
			if(progressDialog!=null){
				progressDialog.setTouchAble((Boolean)msg.obj);
				progressDialog.show();
			}
			break;
		case DISMISS:
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	/**
	 * Must run before showShareDialog. Until it does, showShareDialog does nothing.
	 */
	protected  void createShareDialog(String shareDialogTitle){
		shareDialog=new ShareDialog(this,shareDialogTitle);
	}
	protected void showShareDialog(ShareDataBean bean){
		// A null bean or a missing dialog shows nothing and gives no message.
		if(shareDialog!=null && bean!=null ){
			shareDialog.setShareContent(bean.getShareUrl(),bean.getSharePicUrl() ,bean.getShareText(), bean.getShareTitle());
			shareDialog.show();
		}
	}
	@Override
	public void onShareWx(ShareDataBean bean) {
		// WXSceneSession sends to a single chat. onShareWxPyq uses WXSceneTimeline to post to the
		// timeline.
		new ShareWXTask(SendMessageToWX.Req.WXSceneSession, bean).execute();
	}
	@Override
	public void onShareWxPyq(ShareDataBean bean) {
		new ShareWXTask(SendMessageToWX.Req.WXSceneTimeline, bean).execute();
	}
	@Override
	public void onShareQQ(ShareDataBean bean) {
		// Each QQ share creates a new instance that replaces the previous one. Only the last one
		// is released in onDestroy.
		mTencent = Tencent.createInstance(GlobalVariable.TENCENT_APP_ID, getApplicationContext());
		final Bundle bundle = new Bundle();
		
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, bean.getShareUrl());
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, bean.getShareTitle());
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bean.getSharePicUrl());
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, bean.getShareText());
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, this.getResources().getString(R.string.app_name));
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		
		mTencent.shareToQQ(this, bundle, qqShareListener );
	}
	@Override
	public void onShareSinaWb(ShareDataBean bean) {
		new ShareSinaWbTask(bean).execute();
	}
	/**
	 * Fetches the picture off the main thread, then builds and sends the Weibo multi-message on
	 * the main thread.
	 */
	private class ShareSinaWbTask extends AsyncTask<String,Integer,Bitmap>{
		private final ShareDataBean bean;
		public ShareSinaWbTask(ShareDataBean bean){
			this.bean=bean;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// shareImgDialog is shared with ShareWXTask; whichever task started last owns the field,
			// so running two shares at once leaves an earlier dialog undismissed.
			shareImgDialog = ProgressDialog.show(SubPageFragmentActivity.this, "", "加载中……", true, false);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			// 网络图片加载失败时使用默认图片
			try(java.io.InputStream in = new java.net.URL(bean.getSharePicUrl()).openStream()){
			bmp= BitmapFactory.decodeStream(in);
			}catch(Exception e){
				
			}
			try{
				if (bmp != null) {
					// A 300x300 picture has 90000 pixels, which is more than 40000, so it goes to
					// compressBitmap(bmp, 200, 200). A 200x200 picture has exactly 40000 pixels
					// and is kept as is.
					if (bmp.getWidth() * bmp.getHeight() > 40000) {
						bmp = BitmapUtil.compressBitmap(bmp, 200, 200);
					} 
				} else {
					bmp = BitmapFactory.decodeResource(getResources(),R.drawable.invite_logo);
				}
				return bmp;
			}catch(Exception e){
				e.printStackTrace();
				// Null comes only from an exception in the fallback or compress step, and
				// onPostExecute then reports failure.
				return null;
			}
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Dismissed first so the loading dialog also closes on the failure path.
			if(shareImgDialog!=null && shareImgDialog.isShowing()){
				shareImgDialog.dismiss();
			}
			if(bitmap==null){
				messageDialog.showDialogMessage("分享失败");
				return;
			}
			// The message carries text, an image and a webpage card, and the same bitmap serves as
			// both image and thumbnail.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			
			textObject.text = bean.getShareText();
			weiboMessage.textObject = textObject;
			
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;
			
		    WebpageObject mediaObject = new WebpageObject();
		    mediaObject.identify = Utility.generateGUID();
		    mediaObject.title = bean.getShareTitle();
		    mediaObject.description = bean.getShareText();

		    // 设置缩略图
		    mediaObject.setThumbImage(bitmap);
		    mediaObject.actionUrl = bean.getShareUrl();
		    mediaObject.defaultText = "";
		    weiboMessage.mediaObject = mediaObject;
		    
		    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		    // The current time in milliseconds serves as the request id.
		    request.transaction = String.valueOf(System.currentTimeMillis());
		    request.multiMessage = weiboMessage;
		    
		    AuthInfo authInfo = new AuthInfo(SubPageFragmentActivity.this, GlobalVariable.SINA_APP_KEY, GlobalVariable.SINA_REDIRECT_URL,
		    		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		    // When no token has been saved, an empty string is passed together with authInfo.
		    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		    String token = "";
		    if (accessToken != null) {
		        token = accessToken.getToken();
		    }
		    mWeiboShareAPI.sendRequest(SubPageFragmentActivity.this, request, authInfo,token, new WeiboAuthListener() {
		    
			    @Override
			    public void onWeiboException( WeiboException e ) {
			    	e.printStackTrace();
			    	Log.e("----------","onWeiboException");
			    }
			    
			    @Override
			    public void onComplete( Bundle bundle ) {
			    	// The returned token is saved so the next share reads it at the
			    	// AccessTokenKeeper lookup above.
			    	Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			    	AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
			    	Log.e("----------","onComplete");
			    }
			    
			    @Override
			    public void onCancel() {
			    	Log.e("----------","onCancel");
			    }
		    });
		}
	}
	/**
	 * Uses the same picture fallback and size rule as ShareSinaWbTask, but also builds and sends
	 * the request in doInBackground. Only the boolean outcome returns to the main thread.
	 */
	private class ShareWXTask extends AsyncTask<String,Integer,Boolean>{
		private final ShareDataBean bean;
		private static final int THUMB_SIZE = 150;
		private final int scence;
		public ShareWXTask(int scence,ShareDataBean bean){
			this.scence=scence;
			this.bean=bean;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shareImgDialog = ProgressDialog.show(SubPageFragmentActivity.this, "", "加载中……", true, false);
		}
		@Override
		 protected Boolean doInBackground(String...urls) {
			// The WeChat API is created and registered again on every share.
			mWxApi= WXAPIFactory.createWXAPI(SubPageFragmentActivity.this, GlobalVariable.WECHAT_APP_ID);
		    mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);
			if (!mWxApi.isWXAppInstalled()) {
				messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
				return false;
			} else {
				// Only the timeline scene checks the client version. On that branch nothing is
				// sent, and execution falls through to return false.
				if (scence==SendMessageToWX.Req.WXSceneTimeline && mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
					messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = bean.getShareUrl();
					
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = bean.getShareTitle();
					msg.description = bean.getShareText();
					try {
						Bitmap bmp = null;
						try(java.io.InputStream in = new java.net.URL(bean.getSharePicUrl()).openStream()){
						bmp= BitmapFactory.decodeStream(in);
						}catch(Exception e){
							
						}
						if (bmp != null) {
							if (bmp.getWidth() * bmp.getHeight() > 40000) {
								bmp = BitmapUtil.compressBitmap(bmp, 200, 200);
							} 
							msg.setThumbImage(bmp);
						} else {
							bmp = BitmapFactory.decodeResource(getResources(),R.drawable.invite_logo);
							msg.setThumbImage(bmp);
						}
	
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// With millis 12345 the id becomes "webpage12345".
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene=scence;
						
						mWxApi.sendReq(req);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		    // Reached when the client is missing, when the timeline version is too low, or when
		    // building the request threw. onPostExecute then shows the failure message.
		    return false;
		 }

		 @Override
		 protected void onPostExecute(Boolean isOk) {
			super.onPostExecute(isOk);
			if(!isOk){
				messageDialog.showDialogMessage("分享失败");
			}
			// Dismissed on both success and failure.
			if(shareImgDialog!=null && shareImgDialog.isShowing()){
				shareImgDialog.dismiss();
			}
		 }
	}
	private String buildTransaction(final String type) {
		 // A null type gives just the milliseconds, for example "12345".
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ 分享结果回调
		if(requestCode==10103){
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}
}
