/*
 * Holds the app-wide state that screens reach through getApplication(). onCreate restores the
 * login and location beans from private preferences as Gson JSON, measures the screen, prepares
 * the image cache folder and loader, and registers the location listener, so it has to run before
 * any getter is used. The login, location, shortcut and device id values are committed to the same
 * preferences file as soon as they are set, so they survive a restart. The listener writes the
 * latest coordinates into public fields and can announce one fix by broadcast. Every server
 * address is server_url with a fixed path appended.
 */
package com.galratra.spreadbeauty;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.galratra.spreadbeauty.bean.LocationDataBean;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.MessageBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

/**
 * The application: login data (kept across launches), device and screen info, the shared image
 * loader and image cache folder, the device location, the SDK ids, and the server's URLs.
 */
public class GlobalVariable extends Application {

	public static final String WECHAT_APP_ID = "wx_app_id_placeholder";
	/** 微信支付商户号 */
	public static final String WECHAT_PAY_ID = "wx_pay_partner_id_placeholder";
	public static final String WECHAY_PAY_SIGN_KEY = "wx_pay_sign_key_placeholder";
	public static final String TENCENT_APP_ID = "tencent_app_id_placeholder";
	/** 新浪微博 app key and redirect URL, one for sharing, its result and login */
	public static final String SINA_APP_KEY = "sina_app_key_placeholder";
	public static final String SINA_REDIRECT_URL = "http://www.app.example";

	/** 图片缓存目录, ends with File.separator */
	public static String imgCacheDir;
	/** While true the image loader does not download. */
	public static boolean bImgLoaderLock = false;

	/**
	 * Keys of the one private preferences file that holds everything this class persists; renaming
	 * a key leaves the data saved under the old name unread.
	 */
	private static final String PREFS_NAME = "global_variable";
	private static final String KEY_LOGIN_DATA = "login_data";
	private static final String KEY_LOCATION_DATA = "location_data";
	private static final String KEY_SHORTCUT = "shortcut";
	private static final String KEY_DEVICE_ID = "device_id";

	// 设备定位
	public double mLatitude;
	/**
	 * Written only by the location listener in onCreate; both stay 0 until the first non-null fix
	 * arrives.
	 */
	public double mLongitdue;
	/** When set, the next fix is announced with the sticky broadcast "noticeLocation". */
	public boolean mNoticeLocation = false;
	/**
	 * onCreate only creates the client and registers the listener; requesting fixes is left to the
	 * code that uses the client.
	 */
	public LocationClient mLocationClient;

	/**
	 * Read once in onCreate from the string resource; every *API method below appends its path to
	 * it.
	 */
	private String serverUrl;
	/**
	 * Opened in onCreate and shared by all the persisting getters and setters; the one Gson
	 * instance serializes both the login bean and the location bean.
	 */
	private SharedPreferences prefs;
	private final Gson gson = new Gson();
	/**
	 * In-memory copy of the persisted login; null when nothing was saved or the saved JSON could
	 * not be parsed.
	 */
	private LoginDataBean loginData;
	private LocationDataBean locationData;
	/**
	 * Kept in memory only and lost on restart; HomeActivity stores the latest new-message answer
	 * here.
	 */
	private MessageBean messageBean;
	private String wechatCode;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Filled from the display metrics in onCreate and overwritten through the setters.
	 */
	private int screenWidth;
	private int screenHeight;
	private float density;

	@Override
	public void onCreate() {
		super.onCreate();
		// Read first because every URL getter depends on it.
		serverUrl = getString(R.string.server_url);
		// Opened before the two reads below, which restore state saved by earlier launches.
		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		loginData = fromJson(prefs.getString(KEY_LOGIN_DATA, null), LoginDataBean.class);
		locationData = fromJson(prefs.getString(KEY_LOCATION_DATA, null), LocationDataBean.class);

		// MainActivity sets the real values again; these serve screens started before it.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;

		// getExternalCacheDir returns null when shared storage is unavailable; the internal cache
		// is then used, so imgCacheDir is set in both cases.
		File cacheRoot = getExternalCacheDir();
		if (cacheRoot == null) {
			cacheRoot = getCacheDir();
		}
		File imgDir = new File(cacheRoot, "img");
		// Returns false when the folder already exists, which is the normal case after the first
		// launch.
		imgDir.mkdirs();
		// The trailing separator lets callers append a file name directly, as in imgCacheDir +
		// name.
		imgCacheDir = imgDir.getAbsolutePath() + File.separator;

		asyncImageLoader = new AsyncImageLoader(this);

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix leaves the previous coordinates in place.
				if (location == null) {
					return;
				}
				mLatitude = location.getLatitude();
				mLongitdue = location.getLongitude();
				// One-shot: the flag is cleared before sending, so only the first fix after a
				// caller sets mNoticeLocation is announced. Because the broadcast is sticky, a
				// receiver registered after the fix still gets it.
				if (mNoticeLocation) {
					mNoticeLocation = false;
					sendStickyBroadcast(new Intent("noticeLocation"));
				}
			}
		});
	}

	/**
	 * Null or empty input returns null without calling Gson. Gson reports bad JSON with
	 * RuntimeException subclasses, which the catch turns into null so that onCreate never fails on
	 * saved data.
	 */
	private <T> T fromJson(String json, Class<T> type) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			// 旧格式或损坏的数据当作没有
			return null;
		}
	}

	// ---- 登录信息 ----

	public LoginDataBean getLoginData() {
		return loginData;
	}

	/** Keeps the login data, also in the preferences so that it survives a restart. */
	public void setLoginData(LoginDataBean loginData) {
		// Memory is updated first. commit writes synchronously, so the value is on disk when this
		// returns. Null removes the key, so the next launch restores null and isLogin is false.
		this.loginData = loginData;
		if (loginData == null) {
			prefs.edit().remove(KEY_LOGIN_DATA).commit();
		} else {
			prefs.edit().putString(KEY_LOGIN_DATA, gson.toJson(loginData)).commit();
		}
	}

	public boolean isLogin() {
		// Needs both a saved bean and the bean's own flag; with no bean the result is false.
		return loginData != null && loginData.isLogin();
	}

	public String getToken() {
		// Null while logged out, so callers must allow for a missing token.
		return loginData == null ? null : loginData.getToken();
	}

	public MessageBean getMessageBean() {
		return messageBean;
	}

	public void setMessageBean(MessageBean messageBean) {
		this.messageBean = messageBean;
	}

	public String getWechatCode() {
		return wechatCode;
	}

	/** Set by the WeChat sign-in callback (wxapi.WXEntryActivity). */
	public void setWechatCode(String wechatCode) {
		this.wechatCode = wechatCode;
	}

	// ---- 定位城市 ----

	public LocationDataBean getLocationData() {
		return locationData;
	}

	/**
	 * Same write-through pattern as setLoginData: null deletes the saved city.
	 */
	public void saveLocationData(LocationDataBean locationData) {
		this.locationData = locationData;
		if (locationData == null) {
			prefs.edit().remove(KEY_LOCATION_DATA).commit();
		} else {
			prefs.edit().putString(KEY_LOCATION_DATA, gson.toJson(locationData)).commit();
		}
	}

	// ---- 桌面快捷方式 ----

	public boolean isShortcut() {
		// false until setShortcut has stored a value.
		return prefs.getBoolean(KEY_SHORTCUT, false);
	}

	public void setShortcut(boolean shortcut) {
		prefs.edit().putBoolean(KEY_SHORTCUT, shortcut).commit();
	}

	// ---- 屏幕和设备 ----

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	/** ANDROID_ID, or, where the device has none, an id made once and kept. */
	public String getDevice_Id() {
		// ANDROID_ID comes first; the stored id is consulted only when ANDROID_ID is null or
		// empty.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = prefs.getString(KEY_DEVICE_ID, null);
			if (id == null) {
				// Made once: a random UUID with its four hyphens removed, 36 characters down to
				// 32, committed so that every later call without ANDROID_ID returns the same
				// value.
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// Falls back to the build-time value when the package lookup fails or reports 0.
		if (info == null || info.versionCode == 0) {
			return BuildConfig.VERSION_CODE;
		}
		return info.versionCode;
	}

	public String getVersion() {
		PackageInfo info = getPackageInfo();
		// Same fallback as getVersionCode, for a missing or empty name.
		if (info == null || TextUtils.isEmpty(info.versionName)) {
			return BuildConfig.VERSION_NAME;
		}
		return info.versionName;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Looks up the app's own package with no extra flags; the checked
			// NameNotFoundException becomes null so that callers fall back to BuildConfig.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// ---- 图片 ----

	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImageLoader;
	}

	public File getImgCacheDir() {
		// A new File on each call, built from the static path set in onCreate.
		return new File(imgCacheDir);
	}

	// ---- 统计 ----

	public void umengOnResume(Activity activity) {
		// HomeActivity pairs this call in onResume with umengOnPause in onPause.
		MobclickAgent.onResume(activity);
	}

	public void umengOnPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	// ---- 升级和卸载 ----

	/** Hands the update url to the system (browser or downloader) at once; the caller exits next. */
	public void updateApp(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the activity is started from the Application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void uninstallApp() {
		// The package: URI names this app, so the system's uninstall prompt targets it.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// ---- 服务器接口地址: server_url + path ----

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Each getter joins without adding a separator, so server_url has to end with one; a base
	 * ending in "/api/" gives ".../api/bankinfo".
	 */
	public String getBankInfoAPI() {
		return serverUrl + "bankinfo";
	}

	public String getbomeidarenAPI() {
		return serverUrl + "bomeidaren";
	}

	public String getCashRecordsAPI() {
		return serverUrl + "cashrecords";
	}

	public String getcommonswingAPI() {
		return serverUrl + "commonswing";
	}

	public String getEntercommentsAPI() {
		return serverUrl + "entercomments";
	}

	public String getEnternoticeAPI() {
		return serverUrl + "enternotice";
	}

	public String getEnteropinionAPI() {
		return serverUrl + "enteropinion";
	}

	public String getexhibitionAPI() {
		return serverUrl + "exhibition";
	}

	public String getexswingAPI() {
		return serverUrl + "exswing";
	}

	public String getGetActivitiesAPI() {
		return serverUrl + "activities";
	}

	public String getGetAwardListAPI(int type) {
		// The only URL here that carries a query: type 2 gives server_url + "awardlist?type=2".
		return serverUrl + "awardlist?type=" + type;
	}

	public String getGetCancelOrderAPI() {
		return serverUrl + "cancelorder";
	}

	public String getGetCaseDetailAPI() {
		return serverUrl + "casedetail";
	}

	public String getGetCasesAPI() {
		return serverUrl + "cases";
	}

	public String getGetCreateorderAPI() {
		return serverUrl + "createorder";
	}

	public String getgetdarentopicsAPI() {
		return serverUrl + "darentopics";
	}

	public String getGetEnterQueueAPI() {
		return serverUrl + "enterqueue";
	}

	public String getGetFeedbackAPI() {
		return serverUrl + "feedback";
	}

	public String getGetHomeAPI() {
		return serverUrl + "home";
	}

	public String getGetHomenoticeAPI() {
		return serverUrl + "homenotice";
	}

	public String getGetHospitalDetailAPI() {
		return serverUrl + "hospitaldetail";
	}

	public String getGetHospitalDoctorDetailAPI() {
		return serverUrl + "hospitaldoctordetail";
	}

	public String getGetHospitalDoctorsAPI() {
		return serverUrl + "hospitaldoctors";
	}

	public String getGetHospitalJudgeAPI() {
		return serverUrl + "hospitaljudge";
	}

	public String getGetHospitalsAPI() {
		return serverUrl + "hospitals";
	}

	public String getGetInputUserInfoAPI() {
		return serverUrl + "inputuserinfo";
	}

	public String getGetItemsAPI() {
		return serverUrl + "items";
	}

	public String getGetlocationAPI() {
		return serverUrl + "location";
	}

	public String getGetLogoutAPI() {
		return serverUrl + "logout";
	}

	public String getGetModifyAvatarAPI() {
		return serverUrl + "modifyavatar";
	}

	public String getGetMyCommentsAPI() {
		return serverUrl + "mycomments";
	}

	public String getGetMyInfoAPI() {
		return serverUrl + "myinfo";
	}

	public String getGetMyOrdersAPI() {
		return serverUrl + "myorders";
	}

	public String getGetNoticeListAPI() {
		return serverUrl + "noticelist";
	}

	public String getGetOrderDetailAPI() {
		return serverUrl + "orderdetail";
	}

	public String getGetOtherCommentsAPI() {
		return serverUrl + "othercomments";
	}

	public String getGetPhoneLoginAPI() {
		return serverUrl + "phonelogin";
	}

	public String getGetReceiveMoneyAPI() {
		return serverUrl + "receivemoney";
	}

	public String getGetRegisterAPI() {
		return serverUrl + "register";
	}

	public String getgetreturntopicsAPI() {
		return serverUrl + "returntopics";
	}

	public String getGetTopicCommentAPI() {
		return serverUrl + "topiccomment";
	}

	public String getGetTopicDetailAPI() {
		return serverUrl + "topicdetail";
	}

	public String getGetTopicsAPI() {
		return serverUrl + "topics";
	}

	public String getGetTopicThumbsupAPI() {
		return serverUrl + "topicthumbsup";
	}

	public String getGetVerifyAPI() {
		return serverUrl + "verify";
	}

	public String getGetWeixinLoginAPI() {
		return serverUrl + "weixinlogin";
	}

	public String getGetWxPayOrderAPI() {
		return serverUrl + "wxpayorder";
	}

	public String getHospitalCasesAPI() {
		return serverUrl + "hospitalcases";
	}

	public String getHospitalCommentsAPI() {
		return serverUrl + "hospitalcomments";
	}

	public String getHospitalRegionAPI() {
		return serverUrl + "hospitalregion";
	}

	public String getifnewmsgAPI() {
		return serverUrl + "ifnewmsg";
	}

	public String getinviteinfoAPI() {
		return serverUrl + "inviteinfo";
	}

	public String getinviteuserAPI() {
		return serverUrl + "inviteuser";
	}

	public String getItems2API() {
		return serverUrl + "items2";
	}

	public String getLocateAPI() {
		return serverUrl + "locate";
	}

	public String getmyinvitationAPI() {
		return serverUrl + "myinvitation";
	}

	public String getQQLoginAPI() {
		return serverUrl + "qqlogin";
	}

	public String getRegionInfoAPI() {
		return serverUrl + "regioninfo";
	}

	public String getreporttopicAPI() {
		return serverUrl + "reporttopic";
	}

	public String getSaveUsersiteInfoAPI() {
		return serverUrl + "saveusersiteinfo";
	}

	public String getSendFeedbackAPI() {
		return serverUrl + "sendfeedback";
	}

	public String getSendMsgCodeAPI() {
		return serverUrl + "sendmsgcode";
	}

	public String getsubexstatusAPI() {
		return serverUrl + "subexstatus";
	}

	public String getSurplusAPI() {
		return serverUrl + "surplus";
	}

	public String getThumbstatusAPI() {
		return serverUrl + "thumbstatus";
	}

	public String getTopicCommentsAPI() {
		return serverUrl + "topiccomments";
	}

	public String getWeiboLoginAPI() {
		return serverUrl + "weibologin";
	}

	public String setdevicetokenAPI() {
		return serverUrl + "setdevicetoken";
	}
}
