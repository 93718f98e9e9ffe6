/*
 * Runs the launch screen: it registers the device, stores the returned login data, sends a device
 * token, checks for an app update and, after an optional ad image, opens the home screen. The
 * steps are chained through one Handler that is passed to each request call, and handleMessage
 * treats its message codes as states: it retries after a delay, moves on to the next request, or
 * shows the update dialog. The fields hold the state shared between steps, such as retry counts,
 * the latest register response and whether the user left the screen. onUserLeaveHint and
 * onWindowFocusChanged together decide whether a skipped or failed flow starts again, and
 * onKeyDown keeps Back from closing the screen until the retries are used up.
 */
package com.galratra.spreadbeauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.VersionInfoDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends Activity implements Handler.Callback{
	private Handler mHandler;
	/**
	 * Update state read by upDataDialog. "1" is the starting value, while "2" (an optional update)
	 * and "3" (a forced update) are set in case 4000.
	 */
	private String retVersionState = "1";
	private String versionTitle = "升级提示";
	private String versionMsg = "发现新版本，请及时升级以便为您提供更好的服务";
	/**
	 * Checked only by the forced-update upgrade button, which calls uninstallApp when this is "1".
	 */
	private String retUninstall = "0";
	/**
	 * Download address taken from the version info in case 4000 and handed to updateApp.
	 */
	private String versionUrl = "";
	private boolean isLeaving  = false;
	// Set when case 3000 skipped opening home because the user was away.
	private boolean homeSkipped = false;
	/**
	 * These count scheduled retries, not attempts, so with the limit of 3 a request is sent at
	 * most four times. Neither counter is reset, so after a restart a failure sets canFinish at
	 * once.
	 */
	private int registerRetryCount = 0;
	private int deviceTokenRetryCount = 0;
	private LoginDataBean registerLoginData;
	private LoginDataBean loginData;
	/**
	 * Set once either request has used all its retries. It releases the Back key and lets regained
	 * focus restart the flow, and nothing in this class clears it again.
	 */
	private boolean canFinish = false;
	private ImageView ad_img;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		addShortcut(this);
		
		// The metrics are stored before getRegisterInfo runs, because its "d" parameter reads
		// screen width and height back from GlobalVariable.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		((GlobalVariable)getApplication()).setScreenWidth(dm.widthPixels);
		((GlobalVariable)getApplication()).setScreenHeight(dm.heightPixels);
		((GlobalVariable)getApplication()).setDensity(dm.density);
		
		ad_img = (ImageView)this.findViewById(R.id.ad_img);
		
		// Created before the first request, which is given this handler.
		mHandler = new Handler(this);
		getRegisterInfo();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1000 and 1001 re-send the two requests, 2000/2001 and 4000/4001 continue or retry
		// after each request, 2500 shows the ad, 3000 leaves for home and 6666 opens the update
		// dialog.
		switch(msg.what) {
			case 1000:
				registerRetryCount++;
				getRegisterInfo();
				break;
			case 1001:
				deviceTokenRetryCount++;
				setDeviceToken();
				break;
			case 2000:
				// registerLoginData keeps this response so case 4000 can read its version info later.
				registerLoginData = (LoginDataBean)msg.obj;
				// Login data already held by the application keeps its other fields; only ad,
				// token and version info are replaced with the new response.
				LoginDataBean oldLoginData = ((GlobalVariable)getApplication()).getLoginData();
				if (oldLoginData == null) {
					loginData = registerLoginData;
				}else {
					oldLoginData.setAdinfo(registerLoginData.getAdinfo());
					oldLoginData.setToken(registerLoginData.getToken());
					oldLoginData.setVersioninfo(registerLoginData.getVersioninfo());
					loginData = oldLoginData;
				}
				((GlobalVariable)getApplication()).setLoginData(loginData);
				//调用第二个接口
				setDeviceToken();
				break;
			case 2001:
				// Example: the first failure sees count 0 and retries after 2000 ms. The fourth
				// failure sees 3 and gives up by setting canFinish.
				if(registerRetryCount<3) {
					mHandler.sendEmptyMessageDelayed(1000, 2000);
				}else {
					canFinish = true;
				}
				break;
			case 2500:
				// The ad is shown only when its URL is non-empty and the current Unix time is
				// before its overtime. The image loads asynchronously while the 2000 ms timer
				// starts in either case.
				if(!TextUtils.isEmpty(loginData.getAdinfo().getAdurl()) && Util.getCurUnixTime() < loginData.getAdinfo().getOvertime()) {
					loadImage(loginData.getAdinfo().getAdurl(), ad_img);
				}
				startApp(2000);
				break;
			case 3000:
				// finish() runs even when startHome opened nothing because the token was empty.
				if(!isLeaving) {
					startHome();
					finish();
				}else {
					homeSkipped = true;
				}
				break;
	
			case 4000:
				// This reads registerLoginData, so it depends on case 2000 having run first.
				VersionInfoDataBean versionInfoDataBean = registerLoginData.getVersioninfo();
				// A forced update maps to "3", whose dialog has no button that continues into the
				// app. When no update is needed, the flow goes straight on to the ad step.
				if(versionInfoDataBean.isNeedupdate()) {
					if(versionInfoDataBean.isForce()) {
						retVersionState = "3";
					}else {
						retVersionState = "2";
					}
					versionUrl = versionInfoDataBean.getUrl();
					mHandler.sendEmptyMessage(6666);
				}else {
					mHandler.sendEmptyMessage(2500);
				}
				break;
			case 4001:
				// Uses the same limit and 2000 ms delay as the registration retries.
				if (deviceTokenRetryCount < 3) {
					mHandler.sendEmptyMessageDelayed(1001, 2000);
				}else {
					canFinish = true;
				}
				break;
			case 6666:
				upDataDialog();
				break;
		}
		return false;
	}
	
	//第二个API
	private void setDeviceToken() {
		// A logged-in user sends their uid, and otherwise an empty uid is sent, so the call is
		// made either way. The login data was stored in case 2000 before the first call.
		if(((GlobalVariable)getApplication()).getLoginData().isLogin()){
			String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
			APIs.getInstance(this).setdevicetoken(mHandler, uid);
		}else {
			APIs.getInstance(this).setdevicetoken(mHandler, "");
		}
	}
	
	
	
	private void startHome() {
		//跳转主页面
		String token = ((GlobalVariable)getApplication()).getToken();
		// Without a token, no activity is started.
		if(StringUtils.isNotEmpty(token)){
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addShortcut(Context cx){
		// The isShortcut flag in GlobalVariable makes this broadcast run once, and it is set only
		// after sending.
		if(!
		((GlobalVariable)getApplication()).isShortcut()){
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式要跳转的界面
			Intent shortcutIntent = new Intent();
			// The shortcut launches this same activity as a launcher entry.
			shortcutIntent.setComponent(new ComponentName(
					getPackageName(), getClass().getName()));
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			String title = null;
			try {
				final PackageManager pm = cx.getPackageManager();
				title = pm.getApplicationLabel(
						pm.getApplicationInfo(cx.getPackageName(),
								PackageManager.GET_META_DATA)).toString();
			} catch (Exception e) {
				// If the label lookup fails, the title stays null and the shortcut is still sent.
				e.printStackTrace();
			}
			// Asks the launcher not to add a second copy of the shortcut.
			shortcut.putExtra("duplicate", false);
			// 快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					cx, R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 发送广播
			cx.sendBroadcast(shortcut);
			((GlobalVariable)getApplication()).setShortcut(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flow is restarted from the first request only if case 3000 skipped opening home
		// while the user was away, or if it stopped after its retries failed; otherwise the
		// running flow goes on by itself.
		if (hasFocus && isLeaving) {
			isLeaving = false;
			if (homeSkipped || canFinish) {
				homeSkipped = false;
				getRegisterInfo();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// onWindowFocusChanged clears this when the window is focused again.
		isLeaving = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed until canFinish is set by a third failed retry.
		if (KeyEvent.KEYCODE_BACK == keyCode && !canFinish) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getRegisterInfo() {
		Map<String,String> params = new HashMap<String, String>();
		// Example of the sent values: the version code, "android", an SDK level such as 28, the
		// screen size as "1080*1920" and the device id.
		params.put("a", ""+((GlobalVariable)getApplication()).getVersionCode());
		params.put("b", "android");
		params.put("c", ""+Build.VERSION.SDK_INT);
		params.put("d", ""+((GlobalVariable)getApplication()).getScreenWidth()+"*"+((GlobalVariable)getApplication()).getScreenHeight());
		params.put("e", ((GlobalVariable)getApplication()).getDevice_Id());
		APIs.getInstance(this).register(mHandler, params);
	}
	
	/**
	 * Builds the update dialog from retVersionState: "2" offers later or upgrade, and "3" offers
	 * upgrade or exit. The dialog cannot be cancelled, so one of its buttons must be pressed.
	 */
	private void upDataDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if("2".equals(retVersionState)){
			View dialogView = LayoutInflater.from(this).inflate(R.layout.scroll_alert_dialog, null); 
			builder.setView(dialogView);
			 TextView txtMsg = (TextView)dialogView.findViewById(R.id.textMsg);
			 TextView txttitle = (TextView)dialogView.findViewById(R.id.texttitle);
			 txttitle.setText(versionTitle);
			 txtMsg.setText(versionMsg);
			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining the optional update continues to the ad step.
					mHandler.sendEmptyMessage(2500);
				}
			});
			 /*升级*/
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((GlobalVariable)getApplication()).updateApp(versionUrl);
					// The process exits right after updateApp is handed the URL.
					System.exit(0);
				}
			});
		}
		if("3".equals(retVersionState)){
			View dialogView = LayoutInflater.from(this).inflate(R.layout.scroll_alert_dialog, null); 
			builder.setView(dialogView);
			 TextView txtMsg = (TextView)dialogView.findViewById(R.id.textMsg);
			 TextView txttitle = (TextView)dialogView.findViewById(R.id.texttitle);
			 txttitle.setText(versionTitle);
			 txtMsg.setText(versionMsg);
			 
			 /*升级*/
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((GlobalVariable)getApplication()).updateApp(versionUrl);
					if(retUninstall.equals("1")){
						((GlobalVariable)getApplication()).uninstallApp();
					}
					System.exit(0);
				}
			});

			 builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit finishes the activity without entering the app.
					finish();
				}
			});
		}
		builder.setCancelable(false);
		builder.show();
	}

	private void startApp(long showtime) {
		// Message 3000 arrives after showtime milliseconds and opens home, so the ad image stays
		// on screen for that long.
		mHandler.sendEmptyMessageDelayed(3000, showtime);
	}

	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						// The view is made visible once the drawable arrives.
						if (imageView != null) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageDrawable(imageDrawable);

						}

					}
				});
	}

}
