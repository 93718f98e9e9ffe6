/*
 * Hosts a web page in an activity. onCreate reads url, title and canShare from the intent, sets up
 * the WebView and keeps it hidden until a page finishes. Pages from the app's own server get this
 * activity as a JavaScript bridge. Through it the page can close the screen, pass share data,
 * start an order, open hospital, sale or case screens and open an image picker. WeiboWebViewClient
 * limits navigation and fetches share data. WeiboWebChromeClient handles progress, titles,
 * fullscreen video and file choosing. The share menu item, the video view and the file callback
 * are fields shared by these callbacks and the lifecycle methods.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.index.AllCasesActivity;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.index.HospitalDetailActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.mine.WxPayActivity;
import com.galratra.spreadbeauty.sale.SaleDetailActivity;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;

import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class HomeWebView extends SubPageFragmentActivity {
	private static final String TAG = HomeWebView.class.getSimpleName() + ".";

	/**
	 * This is the start page from the intent. shouldOverrideUrlLoading keeps checking it, not the
	 * page currently shown, to decide whether navigation is limited.
	 */
	String url;
	
	String title = null;

	boolean isLoadFinish = false;

	WebView webview = null;
	private WebSettings ws = null;
	private ProgressBar progressBar;
	private MenuItem menu_share;
	private WeiboWebChromeClient weiboWebChromeClient;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout video_fullView;
	private View videoLoadingView;
	private boolean canShare;
	/**
	 * Lets onReceivedError retry a failed load once. It is never set back, so only the first error
	 * on this screen is retried.
	 */
	private boolean isFirstError = true;
	/**
	 * Holds the share data last accepted by getShareInfo. The share menu item opens the dialog
	 * with it.
	 */
	private ShareDataBean shareInfo;
	// 网页选择文件的回调，选图结果交给它
	private ValueCallback<Uri[]> filePathCallback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		canShare = getIntent().getBooleanExtra("canShare", false);
		// The title stays blank until the intent's title or, in onReceivedTitle, the page title
		// replaces it.
		setTitle(" ");
		if (title != null) {
			setTitle(title);
		}
		// 不使用滑动菜单
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		setContentView(R.layout.home_webview);
		createShareDialog("分享到");
		webview = (WebView) findViewById(R.id.web_view);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		// 把当前对象本身作为android客户端js通信的接口以多个名称传递给web页面
		// 如还需要添加供web调用的事件，在被调用的方法上添加@JavascriptInterface
		// 只有本应用服务器上的页面能调用客户端，别处的页面不传递接口
		if (isServerPage(url)) {
			// Each name exposes every @JavascriptInterface method of this activity, not only the
			// one the name suggests.
			webview.addJavascriptInterface(this, "androidJs");
			// banner点击某一张广告图片后的跳转
			webview.addJavascriptInterface(this, "banner");
			// 点击产品图片或类别后的跳转
			webview.addJavascriptInterface(this, "product");
			// 订单操作成功后的回调接口，跳回客户端操作
			webview.addJavascriptInterface(this, "successback");
		}

		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.requestFocus();
		// 设置初始化的缩放倍数
		webview.setInitialScale(100);
		ws = webview.getSettings();
		// 支持js操作window.open方法
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用 JS脚本
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);// 不显示缩放工具
		// 不支持缩放
		ws.setSupportZoom(false);
		// 适应分辨率
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WeiboWebViewClient());

		// 处理网页加载进度条、视频播放器的全屏播放问题
		weiboWebChromeClient = new WeiboWebChromeClient();
		webview.setWebChromeClient(weiboWebChromeClient);
		// Only strings starting with "http" are loaded, which covers https. A null, blank or
		// other-scheme url gets an empty page.
		if (StringUtils.isNotBlank(url) && url.startsWith("http")) {
			webview.loadUrl(url);
		} else {
			webview.loadUrl("about:blank");
		}
		// onPageFinished makes the view visible again, so the first thing shown is a finished
		// page.
		webview.setVisibility(View.INVISIBLE);
	}

	// 比如web页面需要这个功能，那么直接添加注解@JavascriptInterface并声明这个方法，web页面成功调用
	// 手机返回按钮
	@JavascriptInterface
	public void backaction() {
		finish();
	}

	/**
	 * 分享按钮调用此方法，把分享链接传递给客户端处理
	 * 
	 * @param url
	 *            分享链接 跳转到产品详情
	 * @param imgurl
	 *            分享图片
	 * @param title
	 *            分享标题
	 * @param describe
	 *            分享简介
	 */
	@JavascriptInterface
	public void shareActivity(final String url, final String imgurl, final String title, final String describe) {
		// 页面脚本在浏览器的后台线程调用，分享信息和菜单交给主线程处理
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getShareInfo(url, imgurl, title, describe);
			}
		});
	}

	// 是否为本应用服务器（server_url）上的页面：协议、主机和端口都相同
	private boolean isServerPage(String pageUrl) {
		Uri server = Uri.parse(((GlobalVariable) getApplication()).getServerUrl());
		Uri page = Uri.parse(StringUtils.defaultString(pageUrl));
		return server.getScheme().equalsIgnoreCase(page.getScheme())
				&& server.getHost().equalsIgnoreCase(page.getHost()) && server.getPort() == page.getPort();
	}

	private void getShareInfo(String url, String imgurl, String title, String describe) {
		// All four values must be non-empty to replace shareInfo and show the menu item. Otherwise
		// the item is hidden, but the earlier shareInfo stays. menu_share is null until
		// onCreateOptionsMenu runs, which is why it is checked.
		if (StringUtils.isNotEmpty(imgurl) && StringUtils.isNotEmpty(describe) && StringUtils.isNotEmpty(title)
				&& StringUtils.isNotEmpty(url)) {
			shareInfo = new ShareDataBean();
			shareInfo.setSharePicUrl(imgurl);
			shareInfo.setShareUrl(url);
			shareInfo.setShareText(describe);
			shareInfo.setShareTitle(title);
			if (menu_share != null) {
				menu_share.setVisible(true);
			}
		} else {
			if (menu_share != null) {
				menu_share.setVisible(false);
			}
		}
	}

	/**
	 * 产品点击购买后跳转操作
	 * 
	 * @param pid
	 *            产品id
	 * @param hid
	 *            机构id
	 * @param hospital
	 *            机构名称
	 */
	@JavascriptInterface
	public void orderActivity(String pid, String hid, String hospital, String pitems, String spitems, String pname,
			String spname) {
		// A guest is sent to the login screen. A logged-in user gets no response if any of the
		// seven values is empty.
		if (((GlobalVariable) getApplication()).isLogin()) {
			if (StringUtils.isNotEmpty(pid) && StringUtils.isNotEmpty(hid) && StringUtils.isNotEmpty(hospital)
					&& StringUtils.isNotEmpty(pitems) && StringUtils.isNotEmpty(spitems)
					&& StringUtils.isNotEmpty(pname) && StringUtils.isNotEmpty(spname)) {
				// The payment screen gets the hospital and product values from the page, and empty
				// strings for the extras the page does not supply.
				Intent it = new Intent(this, WxPayActivity.class);
				it.putExtra("d_id", "");
				it.putExtra("d_name", "");
				it.putExtra("h_id", hid);
				it.putExtra("h_name", hospital);
				it.putExtra("p_pid", pitems);
				it.putExtra("p_spid", spitems);
				it.putExtra("p_title", "");
				it.putExtra("p_name", pname);
				it.putExtra("sp_name", spname);
				it.putExtra("order_price", "");
				it.putExtra("tid", "");
				it.putExtra("topic_id", "");
				it.putExtra("product_id", pid);
				startActivity(it);
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 点击机构标题，跳转到机构详情
	 * 
	 * @param hid
	 */
	@JavascriptInterface
	public void enterHospital(String hid) {
		if (!StringUtils.isEmpty(hid)) {
			// When this page was opened from a hospital screen, it finishes instead of stacking
			// another hospital screen on top.
			if (getIntent().getBooleanExtra("fromHospital", false)) {
				finish();
			} else {
				Intent it = new Intent(this, HospitalDetailActivity.class);
				it.putExtra("hid", hid);
				startActivity(it);
			}
		}
	}

	/**
	 * 点击banner图的跳转
	 * 
	 * @param uri
	 *            格式为 类型://参数，类型：sale--项目；hospital--医院；case--案例；orderproduct--优惠项目预约
	 */
	@JavascriptInterface
	public void bannerAction(String uri) {
		// Malformed input throws and is only printed, leaving this screen open. Examples are a
		// null uri, a part without "=", a missing second case parameter or a non-numeric isfirst.
		try {
			if ("sale".equals(uri.split("://")[0])) {
				if (uri.split("://").length == 1) {// 跳转到项目列表
					Intent intent = new Intent(this, HomeActivity.class);
					intent.setAction("actionToSaleTab");
					startActivity(intent);
					finish();
				} else { // 跳转到项目详情
					String[] pair = uri.split("://")[1].split("=");
					Intent it = new Intent(this, SaleDetailActivity.class);
					it.putExtra("url", URLDecoder.decode(pair[1], "utf-8"));
					it.putExtra("canShare", true);
					it.putExtra("title", "产品详情");
					startActivity(it);
					finish();
				}
			} else if ("hospital".equals(uri.split("://")[0])) {
				if (uri.split("://").length != 1) {// 跳转到机构详情
					String[] pair = uri.split("://")[1].split("=");
					Intent it = new Intent(this, HospitalDetailActivity.class);
					it.putExtra("hid", pair[1]);
					startActivity(it);
					finish();
				}
			} else if ("case".equals(uri.split("://")[0])) {
				if (uri.split("://").length == 1) { // 跳转到案例列表
					Intent it = new Intent(this, AllCasesActivity.class);
					startActivity(it);
					finish();
				} else { // 跳转到案例详情
					String[] params = uri.split("://")[1].split("&");
					Intent it = new Intent(this, CaseDetailActivity.class);
					it.putExtra("tid", params[0].split("=")[1]);
					it.putExtra("isfirst", Integer.parseInt(params[1].split("=")[1]));
					startActivity(it);
					finish();
				}
			} else if ("orderproduct".equals(uri.split("://")[0])) {
				if (uri.split("://").length == 1) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int FILECHOOSER_RESULTCODE = 101;

	/**
	 * Opens the system chooser for openable images. The result comes back in onActivityResult
	 * under FILECHOOSER_RESULTCODE.
	 */
	@JavascriptInterface
	public void showPicker() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's result is handled here alone and is not passed to super. If no callback is
		// waiting, the pick is dropped.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// 选中的图片交给网页（取消时为null）
			if (filePathCallback != null) {
				// A cancelled pick or missing data gives null, which tells the page that no file
				// was chosen. The callback is then cleared so it is answered only once.
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				filePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
				filePathCallback = null;
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class WeiboWebViewClient extends WebViewClient {
		// shouldOverrideUrlLoading 调用请求
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {
			// 带客户端接口的页面只在本服务器内跳转，别处的网页交给浏览器打开
			if (isServerPage(url) && !isServerPage(targetUrl)) {
				// Only http and https links are handed to the browser. Other schemes are dropped,
				// and returning true keeps every off-server link out of this WebView.
				if (targetUrl.startsWith("http")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
				}
				return true;
			}
			// Returning false lets the WebView load the target itself.
			isLoadFinish = false;
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The first error is logged through FileUtil and the same URL is loaded again. Later
			// errors get the default handling.
			if (isFirstError) {
				FileUtil.saveLog("错误码：" + errorCode + "错误信息：" + description);
				view.loadUrl(failingUrl);
				isFirstError = false;
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webview.setVisibility(View.VISIBLE);
			// Runs after every finished page. Share data passed in the intent wins. Otherwise the
			// page's shareproduct() function is called, and on a server page it can answer through
			// the shareActivity bridge.
			if (canShare) {
				ShareDataBean shareInfo = (ShareDataBean) getIntent().getSerializableExtra("shareInfo");
				if (shareInfo != null) {
					getShareInfo(shareInfo.getShareUrl(), shareInfo.getSharePicUrl(), shareInfo.getShareTitle(),
							shareInfo.getShareText());
				} else {
					webview.loadUrl("javascript:shareproduct()");
				}
			}else{
				if (menu_share != null) {
					menu_share.setVisible(false);
				}
			}
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书无效时不继续加载
			if (menu_share != null) {
				menu_share.setVisible(false);
			}
		}
	}

	/**
	 * 视频、进度条处理
	 */
	private class WeiboWebChromeClient extends WebChromeClient {

		// 视频播放全屏监听事件
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The screen changes happen first. If a custom view is already showing, the new one is
			// refused through its callback. Otherwise it goes into video_fullView and is kept,
			// with its callback, for onHideCustomView.
			super.onShowCustomView(view, callback);
			HomeWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WindowManager.LayoutParams params = HomeWebView.this.getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			HomeWebView.this.getWindow().setAttributes(params);

			HomeWebView.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			webview.setVisibility(View.GONE);
			HomeWebView.this.getActionBar().hide();
			if (HomeWebView.this.customView != null) {
				callback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);
				customView = view;
				customViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}
		}

		// 视频播放退出全屏会被调用的
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Guarded by customView, so repeat calls do nothing. The steps undo those of
			// onShowCustomView, then tell the WebView through the stored callback that the view is
			// gone.
			if (customView != null) {
				HomeWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams params = HomeWebView.this.getWindow().getAttributes();
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				HomeWebView.this.getWindow().setAttributes(params);
				HomeWebView.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				HomeWebView.this.getActionBar().show();
				video_fullView.removeView(customView);
				customView = null;
				video_fullView.setVisibility(View.GONE);
				customViewCallback.onCustomViewHidden();
				webview.setVisibility(View.VISIBLE);
			}
		}

		// 网页的文件选择框：用图片选择器选图
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
			// The callback waits in filePathCallback until onActivityResult answers it. Returning
			// true tells the WebView the chooser is handled here.
			filePathCallback = callback;
			showPicker();
			return true;
		}

		// 视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for every video.
			if (videoLoadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(HomeWebView.this);
				videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return videoLoadingView;
		}

		// 处理javascript中的alert
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		// 处理javascript中的prompt
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// 处理javascript中的confirm
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. A lower value, as on the next navigation, shows it again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);// 设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String pageTitle) {
			// A title from the intent always wins. Without one, the page's title is used unless it
			// is empty.
			if (HomeWebView.this.title == null || HomeWebView.this.title.isEmpty()) {
				if (!StringUtils.isEmpty(pageTitle)) {
					HomeWebView.this.getActionBar().setTitle(pageTitle);
				}
			} else {
				HomeWebView.this.getActionBar().setTitle(HomeWebView.this.title);
			}
			isLoadFinish = true;
			super.onReceivedTitle(view, pageTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		// Kept so the web callbacks can show or hide the item later. It starts visible only when
		// the intent allows sharing.
		menu_share = menu.findItem(R.id.menu_share);
		if (menu_share != null && canShare) {
			menu_share.setVisible(true);
		}else{
			menu_share.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isConsumed = false;
		// The up button goes back through the web history before leaving the screen.
		if(android.R.id.home == item.getItemId()){
			if (webview.canGoBack()) {
				webview.goBack();
				isConsumed = true;
			} else {
				isConsumed = super.onOptionsItemSelected(item);
			}
		} else {
			if(R.id.menu_share == item.getItemId()){
				// 继续发起分享操作
				if(shareInfo != null && StringUtils.isNotEmpty(shareInfo.getSharePicUrl())
						&& StringUtils.isNotEmpty(shareInfo.getShareText()) 
						&& StringUtils.isNotEmpty(shareInfo.getShareTitle())
						&& StringUtils.isNotEmpty(shareInfo.getShareUrl())){
					showShareDialog(shareInfo);
				}
			}
			// The selection still goes to super after the share dialog.
			isConsumed = super.onOptionsItemSelected(item);
		}
		return isConsumed;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean inCustomView() {
		return (customView != null);
	}

	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
		// pauseTimers applies to all WebViews in the process, and onResume undoes it with
		// resumeTimers.
		webview.pauseTimers();
		if (isFinishing()) {
			// On finishing, the page is blanked and the content view is replaced, which takes the
			// WebView out of the layout before onDestroy destroys it.
			webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	protected void onDestroy() {
		video_fullView.removeAllViews();
		webview.loadUrl("about:blank");
		webview.stopLoading();
        // Removing the clients keeps late callbacks from reaching this finishing activity.
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.destroy();
        webview = null;
		// 销毁页面
		super.onDestroy();
	}

	// 供定义播放全屏的监听
	public void hideCustomView() {
		weiboWebChromeClient.onHideCustomView();
		HomeWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
		webview.resumeTimers();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back first leaves fullscreen video, then goes back in the web history. Only after that
		// does it get the default handling that closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				isHandled = true;
			} else if (webview.canGoBack()) {
				webview.goBack();
				isHandled = true;
			}else{
				isHandled = super.onKeyDown(keyCode, event);
			}
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
}
