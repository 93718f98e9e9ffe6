/*
 * Shows the user's profile page and turns logout broadcasts into a server logout. After the
 * activity exists, a broadcast receiver is registered and init binds every view and click handler
 * before calling updatePage. updatePage either asks the server for the profile through APIs, with
 * the answer arriving in handleMessage, or reuses the profile cached in the application's login
 * data. handleMessage, onActivityResult and the logout request all end in updateView or in the
 * logged-out layout, so infoBean and isFirstShow are the state they share. Most rows open another
 * screen when signed in and otherwise start LoginActivity for a result.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.UserInfoDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.CircularImageView;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MineFragment extends BaseFragment {
	
	/**
	 * Any broadcast with the action logout_broadcast reaches this receiver, which shows the
	 * spinner and sends the logout request.
	 */
	private LogoutReceiver logoutReceiver = new LogoutReceiver();
	/**
	 * Created in init and stopped in onDestroyView; only the logout request goes through it, while
	 * profile loading goes through APIs.
	 */
	private RequestQueue mQueue;
	private MessageDialog messageDialog;
	private View view;
	private ProgressBar loadingView;
	private RelativeLayout user_name_layout;
	private RelativeLayout login_layout;
	private TextView login_btn;
	private CircularImageView user_avatar;
	private TextView user_name;
	private ImageView iv_user_name_modify;
	private ImageView user_gender;
	private TextView user_local;
	private TextView my_integral_cnt;
	private RelativeLayout my_topic_layout;
	private RelativeLayout my_order_layout;
	private RelativeLayout my_award_layout;   //我的奖励
	private RelativeLayout auth_counselor_layout;
	private RelativeLayout balance_layout;   //我的余额
	private RelativeLayout share_layout;   //分享有奖--邀请好友
	private TextView tv_invite_tip;
	private RelativeLayout feedback_layout;
	private RelativeLayout user_terms_layout;
	private RelativeLayout about_us_layout;
	
	/**
	 * Stays true until one profile has been shown, either from the server
	 * (WHAT_GET_USER_INFO_SUCC) or after a successful sign-in. While it is true, updatePage asks
	 * the server instead of using the cached copy.
	 */
	private boolean isFirstShow = true;
	/**
	 * The profile updateView draws. It is set from the server reply, from the cached login data or
	 * after a sign-in, and updateView expects it to be non-null.
	 */
	private UserInfoDataBean infoBean;
	
	/**
	 * Request codes that onActivityResult uses to tell a profile edit from a sign-in; both results
	 * are acted on only when they are RESULT_OK.
	 */
	private static final int REQUEST_CODE_MODIFY_INFO = 100;
	private static final int REQUEST_CODE_LOGIN = 101;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in a field because init looks up every child view from it once the activity exists.
		view = inflater.inflate(R.layout.mine_main_view, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 注册Broadcast
		// This receiver is registered once per onActivityCreated and removed in onDestroy. The
		// field is nulled there, so it is never unregistered twice.
		getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
		// init needs the activity for the dialog, the queue and the application object, so it runs
		// here rather than in onCreateView.
		init();
	}
	
	@Override
	public void onDestroyView() {
		// Stopping the queue stops its dispatchers, so a queued logout is not processed after the
		// view is gone; init builds a new queue the next time the activity is created.
		mQueue.stop();
		super.onDestroyView();
	}

	private void init() {
		messageDialog = new MessageDialog(getActivity());
		mQueue = Volley.newRequestQueue(getActivity());
		loadingView = (ProgressBar) view.findViewById(R.id.mine_loading_view);
		// Starts hidden and is handed to the base class. It is shown before each request and
		// hidden again in every reply branch of handleMessage.
		loadingView.setVisibility(View.GONE);
		setLoadingView(loadingView);

		user_name_layout =(RelativeLayout) view.findViewById(R.id.user_name_layout);
		login_layout = (RelativeLayout) view.findViewById(R.id.login_layout);
		login_btn = (TextView) view.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), LoginActivity.class);
				// The result returns to onActivityResult under REQUEST_CODE_LOGIN, where the
				// profile from the login data is drawn.
				startActivityForResult(it, REQUEST_CODE_LOGIN);
			}
		});
		user_avatar = (CircularImageView) view.findViewById(R.id.user_avatar);
		user_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When signed out, tapping the avatar does nothing. When signed in, the editor's
				// result comes back under REQUEST_CODE_MODIFY_INFO.
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent it = new Intent(getActivity(), ModifyUserInfoActivity.class);
					startActivityForResult(it, REQUEST_CODE_MODIFY_INFO);
				}
			}
		});
		user_name = (TextView) view.findViewById(R.id.user_name);
		iv_user_name_modify = (ImageView) view.findViewById(R.id.iv_user_name_modify);
		iv_user_name_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Behaves the same as the avatar tap.
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent it = new Intent(getActivity(), ModifyUserInfoActivity.class);
					startActivityForResult(it, REQUEST_CODE_MODIFY_INFO);
				}
			}
		});
		user_gender = (ImageView) view.findViewById(R.id.user_gender);
		user_local = (TextView) view.findViewById(R.id.user_local);

		my_topic_layout = (RelativeLayout) view.findViewById(R.id.my_topic_layout);
		my_topic_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each gated row follows this pattern: open its screen when the application
				// reports a login, otherwise start LoginActivity for a result so the page is
				// redrawn after sign-in.
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent it = new Intent(getActivity(), MyTopicActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});
		my_order_layout = (RelativeLayout) view.findViewById(R.id.my_order_layout);
		my_order_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent it = new Intent(getActivity(), MyOrderActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});
		my_award_layout = (RelativeLayout) view.findViewById(R.id.my_award_layout);
		my_award_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((GlobalVariable)getActivity().getApplication()).isLogin()) {
					Intent it = new Intent(getActivity(), MyAwardActivity.class);
					// Of the screens opened here, only MyAwardActivity gets an extra: from_where
					// set to 0.
					it.putExtra("from_where", 0);
					startActivity(it);
				}else{
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});
		my_integral_cnt = (TextView) view.findViewById(R.id.my_integral_cnt);
		auth_counselor_layout = (RelativeLayout) view.findViewById(R.id.auth_counselor_layout);
		auth_counselor_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent it = new Intent(getActivity(), AuthCounselorActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});

		balance_layout = (RelativeLayout) view.findViewById(R.id.balance_layout);
		balance_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((GlobalVariable)getActivity().getApplication()).isLogin()) {
					Intent intent = new Intent(getActivity(), MoneyWalletActivity.class);
					startActivity(intent);
				} else {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});

		share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((GlobalVariable)getActivity().getApplication()).isLogin()) {
					Intent it = new Intent(getActivity(), InviteFriendActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});

		/**邀请好友提示**/
		tv_invite_tip = (TextView) view.findViewById(R.id.tv_invite_tip);
		// Stays empty until updateView fills it from the profile's invite tip.
		tv_invite_tip.setText("");

		feedback_layout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((GlobalVariable)getActivity().getApplication()).isLogin()){
					Intent intent = new Intent(getActivity(), FeedbackActivity.class);
					startActivity(intent);
				}else{
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, REQUEST_CODE_LOGIN);
				}
			}
		});

		user_terms_layout = (RelativeLayout) view.findViewById(R.id.user_terms_layout);
		user_terms_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms page opens in HomeWebView with a fixed address and title, and needs no
				// login.
				Intent it = new Intent(getActivity(), HomeWebView.class);
				it.putExtra("url", "http://www.app.example/protocol/1.html");
				it.putExtra("title", "用户协议");
				startActivity(it);
			}
		});

		about_us_layout = (RelativeLayout) view.findViewById(R.id.about_us_layout);
		about_us_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(it);
			}
		});
		// Runs last because updatePage may call updateView at once from the cache, and updateView
		// needs every view bound.
		updatePage();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Messages come from two sources. One is the profile request started in updatePage, which
		// passes mHandler to APIs. The other is the logout listeners, which post 3000 on success
		// and 3001 on failure.
		switch (msg.what) {
		case Constants.WHAT_GET_USER_INFO_SUCC:
			// 获取个人信息成功
			loadingView.setVisibility(View.GONE);
			infoBean = (UserInfoDataBean) msg.obj;
			// A success carrying null data is treated like a failure, and isFirstShow stays true,
			// so the next visible call asks the server again.
			if (infoBean != null) {
				isFirstShow = false;
				updateView();
			} else {
				messageDialog.showDialogMessage("更新个人信息失败");
			}
			break;
		case Constants.WHAT_GET_USER_INFO_FAIL:
			// 获取个人信息失败，显示已缓存的信息
			loadingView.setVisibility(View.GONE);
			// Falls back to the profile saved with the login data and leaves isFirstShow true, so
			// a later updatePage retries the server. The error dialog is shown even when the
			// cached copy was drawn.
			infoBean = ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info();
			if (infoBean != null) {
				updateView();
			}
			messageDialog.showDialogMessage("更新个人信息失败");
			break;
		// Posted by sendLogoutToServer after the server accepted the logout and the cached user
		// was cleared; the page returns to its logged-out look and HomeActivity's logout button
		// and push state are turned off.
		case 3000:
			// 注销成功
			loadingView.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			user_name_layout.setVisibility(View.GONE);
			// 重置所有信息
			user_avatar.setImageResource(R.drawable.default_user_info_avatar);

			my_integral_cnt.setText("0");
			tv_invite_tip.setText("");
			((HomeActivity) getActivity()).setIndex(HomeActivity.INDEX_MINE);
			((HomeActivity) getActivity()).setLogoutBtnVisible(false);
			((HomeActivity) getActivity()).updatePushStatus(false);
			break;
		// Logout failed: only the spinner is hidden, and the login data is left unchanged.
		case 3001:
			// 注销失败
			loadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Every message, handled here or not, is also passed on to the base class.
		return super.handleMessage(msg);
	}

	private void updatePage() {
		// There are three outcomes. Signed out shows the login row. Signed in with isFirstShow
		// true requests the profile. Otherwise the cached profile is drawn. For example, right
		// after a sign-in, onActivityResult sets isFirstShow to false, so a later visible call
		// uses the cache and sends no request.
		if (((GlobalVariable) getActivity().getApplication()).isLogin()) {
			if (isFirstShow) {
				// 登录后的第一次显示，向服务器请求个人信息
				loadingView.setVisibility(View.VISIBLE);
				// The uid is read from the cached login data, so a signed-in state is expected to
				// carry user info here.
				String uid = ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid();
				Map<String, String> params = new HashMap<>();
				params.put("uid", uid);
				// handleMessage hides the spinner again on the WHAT_GET_USER_INFO_SUCC and
				// WHAT_GET_USER_INFO_FAIL codes that answer this request.
				APIs.getInstance(getActivity()).getMyInfo(mHandler, params);
			} else {
				// 不是第一次显示,使用已缓存的个人信息
				infoBean = ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info();
				if (infoBean != null) {
					updateView();
				} else {
					messageDialog.showDialogMessage("更新个人信息失败");
				}
			}
		} else {
			// Only the two layouts are switched; the profile views keep whatever they last showed.
			login_layout.setVisibility(View.VISIBLE);
			user_name_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs infoBean to be non-null, and every caller in this class checks that before calling.
	 */
	private void updateView() {
		// The instanceof check lets this run in an activity other than HomeActivity without a cast
		// failing.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity)getActivity()).setLogoutBtnVisible(true);
		}
		login_layout.setVisibility(View.GONE);
		user_name_layout.setVisibility(View.VISIBLE);

		// An empty avatar falls back to the default image. A non-empty one loads asynchronously,
		// and the previous image stays until the callback fires.
		if (!TextUtils.isEmpty(infoBean.getAvatar())) {
			loadImage(infoBean.getAvatar(), user_avatar);
		} else {
			user_avatar.setImageResource(R.drawable.default_user_avatar);
		}
		if(!TextUtils.isEmpty(infoBean.getNick())) {
			user_name.setText(infoBean.getNick());
		}else{
			user_name.setText("");
		}

		// A sex of 1 shows the male icon and 2 the female icon. Any other value hides the icon but
		// keeps its space, because it uses INVISIBLE rather than GONE.
		if (infoBean.getSex() == 1) {
			user_gender.setVisibility(View.VISIBLE);
			user_gender.setImageResource(R.drawable.male_p);
		} else if (infoBean.getSex() == 2) {
			user_gender.setVisibility(View.VISIBLE);
			user_gender.setImageResource(R.drawable.female_p);
		} else {
			user_gender.setVisibility(View.INVISIBLE);
		}
		// Province and city are joined with two spaces; for example, "A" and "B" give "A  B".
		user_local.setText(infoBean.getProvince() + "  "+infoBean.getCity());
		
		// The logged-out branch of handleMessage resets this view to "0".
		my_integral_cnt.setText(infoBean.getPoints());

		if (StringUtils.isNotEmpty(infoBean.getInvitetip())) {
			tv_invite_tip.setText(infoBean.getInvitetip());
		} else {
			tv_invite_tip.setText("");
		}
	}
	
	/**
	 * Called only from LogoutReceiver. The cached user is cleared only when the server answers
	 * with success.
	 */
	private void sendLogoutToServer() {
		final GlobalVariable app = (GlobalVariable) getActivity().getApplication();
		String url = app.getGetLogoutAPI();
		// The logout URL is passed to FileUtil.saveLog before the request is built.
		FileUtil.saveLog(url);
		String uid = app.getLoginData().getUser_info().getUid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(getActivity(), Request.Method.POST, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean baseBean) {
				// This callback runs on the main thread via Volley. getActivity() may be null if
				// the fragment has already been detached, so the application is taken beforehand.
				LoginDataBean loginDataBean = app.getLoginData();
				// Clears the user and the login flag on the shared login bean, then stores it back
				// through setLoginData so other screens see the signed-out state.
				loginDataBean.setUser_info(null);
				loginDataBean.setLogin(false);
				app.setLoginData(loginDataBean);
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).setMessageCenterRedVisible(View.GONE);
				}
				// handleMessage resets the views to the logged-out state when it gets 3000.
				mHandler.sendEmptyMessage(3000);
			}
		}, new GsonErrorListener(getActivity()) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// 3001 only hides the spinner in handleMessage.
				mHandler.sendEmptyMessage(3001);
			}
		}, params);
		mQueue.add(gsonRequest);
	}

	private void loadImage(String url, final ImageView imageView) {
    	((GlobalVariable)getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		if(logoutReceiver != null) {
			getActivity().unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A profile edit first copies any returned avatar_url into the cached user info, so
		// updatePage shows the new avatar even when it reads from the cache.
		if (REQUEST_CODE_MODIFY_INFO == requestCode && Activity.RESULT_OK == resultCode) {
			// 更新用户信息成功

			// 获取用户更新后的头像地址
			if (data != null && StringUtils.isNotEmpty(data.getStringExtra("avatar_url"))) {
				LoginDataBean loginDataBean = ((GlobalVariable) getActivity().getApplication()).getLoginData();
				if (loginDataBean != null && loginDataBean.getUser_info() != null) {
					loginDataBean.getUser_info().setAvatar(data.getStringExtra("avatar_url"));
					((GlobalVariable) getActivity().getApplication()).setLoginData(loginDataBean);
				}
			}

			// If isFirstShow is still true, this asks the server again; otherwise it redraws from
			// the cache that was just updated.
			updatePage();
		}
		// After a sign-in, the profile is taken from the application's login data and isFirstShow
		// is set to false, so the page does not fetch it again.
		if (REQUEST_CODE_LOGIN == requestCode && Activity.RESULT_OK == resultCode) {
			// 登录成功
			infoBean = ((GlobalVariable)getActivity().getApplication()).getLoginData().getUser_info();
			if (infoBean != null) {
				isFirstShow = false;
				updateView();
			} else {
				messageDialog.showDialogMessage("更新个人信息失败");
			}
		}
	}
	
	/** Fragment对用户可见时刷新页面 */	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible is false before the view is attached, which keeps updatePage from running
		// before init has bound the layouts.
		if (isVisible() && isVisibleToUser) {
			updatePage();
		}
	}

	/**
	 * A non-static inner class, so it can reach loadingView and sendLogoutToServer directly.
	 */
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {							
			loadingView.setVisibility(View.VISIBLE);
			sendLogoutToServer();
		}
	}

}
