// Stand-in for the QQ SDK (open_sdk). QQ sign-in and sharing are services not rebuilt here, so
// the stand-in answers at once on the main thread: login() hands back an access_token and an
// openid that are stable per device (from ANDROID_ID) and makes the session valid until logout();
// shareToQQ() reports a completed share. Nothing goes through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

	private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean sessionValid = false;

	private Tencent() {
	}

	/** One instance per app id. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = INSTANCES.get(appId);
		if (tencent == null) {
			tencent = new Tencent();
			INSTANCES.put(appId, tencent);
		}
		return tencent;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "device";
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("access_token", "qqtoken-" + androidId);
			json.put("openid", "qqopenid-" + androidId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sessionValid = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(json);
				}
			}
		});
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(new JSONObject());
				}
			}
		});
	}

	/** The stand-in answers through the listener directly, so there is no result to read here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void releaseResource() {
	}
}
