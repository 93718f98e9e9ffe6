/*
 * Runs a shake-to-draw screen for one event. A detected shake starts a sound, a vibration and a
 * timed chain of image animations, then sends a request with the user's uid and the eid/subeid
 * arguments. handleMessage then reads the reply and either shows a failure tip or plays a
 * two-stage reveal, whose end fills in a prize or product card. The shake listener is stopped once
 * a shake is accepted and restarted by showFail or at the end of the reveal, so only one draw runs
 * at a time. Toasts, loading and keyboard requests go to the host as OnFragmentInteractionListener
 * Bundles.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ExSwingDataBean;
import com.galratra.spreadbeauty.mine.OnFragmentInteractionListener;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link ShakeActivityFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class ShakeActivityFragment extends BaseFragment implements
		Animation.AnimationListener {

	private ShakeListener mShakeListener;
	private Vibrator mVibrator;
	/**
	 * A new instance is created for each reveal in handleMessage. onAnimationEnd compares it by
	 * identity to start the right-side animation.
	 */
	private ScaleAnimation leftBeautyAnim;
	private AlphaAnimation rightBeautyAnim;
	private ImageView iv_left_beauty, iv_right_beauty, iv_beauty_girl,
			iv_beauty_girl_anim, iv_prize, goods_img;
	private TextView tv_tip_activity, tv_tip_activity_1, tv_prize,goods_title,goods_now_price,goods_old_price,hospital_name;
	private View rl_prize,rl_product;
	private AnimationDrawable beautyFloatingAnim;

	// the fragment initialization parameters, eid is mEid.
	private static final String ARG_EID = "param1";
	/**
	 * newInstance writes these argument keys and onCreate reads them back. Their values become
	 * mEid and mSubeid, which go into every draw request.
	 */
	private static final String ARG_SUBEID = "param2";

	/**
	 * Last reply from the draw request. showResult and the card click handlers read it after the
	 * reveal ends.
	 */
	private ExSwingDataBean dataBean;
	private String mEid;
	private String mSubeid;

	private OnFragmentInteractionListener mListener;
	/**
	 * Set in onPause and cleared in onResume, so shakes are ignored while the fragment is not in
	 * the foreground.
	 */
	private boolean isStop = false;
	private AlphaAnimation beautyAnim;
	// Each sound's player is released once it has played.
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param eid
	 *            Parameter 1.
	 * @param subeid
	 *            Parameter 2.
	 * @return A new instance of fragment ShakeActivityFragment.
	 */
	public static ShakeActivityFragment newInstance(String eid, String subeid) {
		ShakeActivityFragment fragment = new ShakeActivityFragment();
		Bundle args = new Bundle();
		args.putString(ARG_EID, eid);
		args.putString(ARG_SUBEID, subeid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so state passes only
	 * through the arguments Bundle set in newInstance.
	 */
	public ShakeActivityFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mEid and mSubeid stay null and are put into the request map as null.
		if (getArguments() != null) {
			mEid = getArguments().getString(ARG_EID);
			mSubeid = getArguments().getString(ARG_SUBEID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater
				.inflate(R.layout.fragment_shake_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Result widgets start hidden and appear only through handleMessage or showResult:
		// INVISIBLE for the two beauty images, GONE for the tips and cards. INVISIBLE keeps the
		// views in layout, so iv_left_beauty has a measured height when the reveal scale is
		// computed.
		iv_left_beauty = (ImageView) view.findViewById(R.id.iv_left_beauty);
		iv_left_beauty.setVisibility(View.INVISIBLE);
		iv_right_beauty = (ImageView) view.findViewById(R.id.iv_right_beauty);
		iv_right_beauty.setVisibility(View.INVISIBLE);
		iv_beauty_girl = (ImageView) view.findViewById(R.id.iv_beauty_girl);
		iv_beauty_girl_anim = (ImageView) view
				.findViewById(R.id.iv_beauty_girl_anim);
		iv_beauty_girl_anim.setVisibility(View.GONE);
		tv_tip_activity = (TextView) view.findViewById(R.id.tv_tip_activity);
		tv_tip_activity.setVisibility(View.GONE);
		tv_tip_activity_1 = (TextView) view.findViewById(R.id.tv_tip_activity_1);
		tv_tip_activity_1.setVisibility(View.GONE);

		// init prize layout view
		rl_prize = view.findViewById(R.id.rl_prize);
		rl_prize.setVisibility(View.GONE);
		iv_prize = (ImageView) view.findViewById(R.id.iv_prize);
		tv_prize = (TextView) view.findViewById(R.id.tv_prize);
		
		// init product layout view
		rl_product = view.findViewById(R.id.rl_product);
		rl_product.setVisibility(View.GONE);
		goods_img = (ImageView) view.findViewById(R.id.goods_img);
		hospital_name = (TextView) view.findViewById(R.id.hospital_name);
		goods_title = (TextView) view.findViewById(R.id.goods_title);
		goods_now_price = (TextView) view.findViewById(R.id.goods_now_price);
		goods_old_price = (TextView) view.findViewById(R.id.goods_old_price);

		// This alpha animation runs on iv_right_beauty after leftBeautyAnim ends, and its own end
		// finishes the reveal in onAnimationEnd.
		rightBeautyAnim = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity(), R.anim.right_beauty);
		rightBeautyAnim.setAnimationListener(this);
		
		beautyAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.beauty);
		beautyAnim.setAnimationListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mVibrator = (Vibrator) getActivity().getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// A shake while paused or without network does not stop the listener, so the next
				// shake is tried again. Only an accepted shake stops it until the draw completes.
				if (!isStop) {
					if (Util.isNetworkAvailable(getActivity())) {
						startAnim();
						startVibrato(); // 开始 震动
						mShakeListener.stop();
					} else {
						showToast(getString(R.string.txt_activity_shake_tip3));
					}
				}
			}

		});
	}

	/**
	 * Resets every result view, then runs three timed steps on mHandler. After 1000 ms the first
	 * frame animation starts. After the sum of its frame durations the second animation replaces
	 * it. 1000 ms later the draw request is sent. For example, a first animation of 10 frames at
	 * 100 ms each gives a 1000 ms wait, so the request leaves about 3000 ms after the shake.
	 */
	private void startAnim() {
		iv_beauty_girl.setVisibility(View.VISIBLE);
		iv_beauty_girl.setImageResource(R.drawable.ic_v15_beauty_1);

		iv_left_beauty.clearAnimation();
		iv_left_beauty.setVisibility(View.INVISIBLE);
		iv_right_beauty.clearAnimation();
		iv_right_beauty.setVisibility(View.INVISIBLE);
		tv_tip_activity.setVisibility(View.GONE);
		tv_tip_activity_1.setVisibility(View.GONE);
		rl_prize.setVisibility(View.GONE);
		rl_product.setVisibility(View.GONE);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				iv_beauty_girl.setImageResource(R.drawable.ic_v15_beauty_3);
				iv_beauty_girl_anim.setVisibility(View.VISIBLE);
				iv_beauty_girl_anim
						.setImageResource(R.drawable.anim_activity_shake);
				beautyFloatingAnim = (AnimationDrawable) iv_beauty_girl_anim
						.getDrawable();
				beautyFloatingAnim.start();
				// Play time of one pass of the first frame animation, used as the delay before the
				// second one is swapped in.
				int delayTime = 0;
				for (int i = 0; i < beautyFloatingAnim.getNumberOfFrames(); i++) {
					delayTime += beautyFloatingAnim.getDuration(i);
				}
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(beautyFloatingAnim!=null){
							beautyFloatingAnim.stop();
						}
						iv_beauty_girl_anim
								.setImageResource(R.drawable.anim_activity_shake2);
						beautyFloatingAnim = (AnimationDrawable) iv_beauty_girl_anim
								.getDrawable();
						beautyFloatingAnim.start();

						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// 在这里做网络请求
								HashMap<String, String> params = new HashMap<String, String>();
								// The request carries the logged-in user's uid with the event ids.
								// mHandler is handed to the call, and handleMessage reads an
								// ExSwingDataBean reply under WHAT_GET_EX_SWING_SUCC.
								params.put(
										"uid",
										((GlobalVariable) getActivity()
												.getApplication())
												.getLoginData().getUser_info()
												.getUid());
								params.put("eid", mEid);
								params.put("subeid", mSubeid);
								APIs.getInstance(getActivity()).getexswingAPI(
										mHandler, params);
							}
						}, 1000);
					}
				}, delayTime);
			}
		}, 1000);
	}

	public void startVibrato() {
		final MediaPlayer mp = MediaPlayer.create(getActivity(),
				R.raw.shake_sound_male);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
		// The first pattern entry is a 500 ms pause before vibrating, and the second is a 200 ms
		// vibration.
		mVibrator.vibrate(new long[] { 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
														// 第二个参数是重复起始下标，-1为不重复
	}

	/**
	 * 显示loading
	 */
	public void showLoading() {
		// Each helper like this one sends a one-key Bundle to the host activity and does nothing
		// while detached, when mListener is null.
		if (mListener != null) {
			Bundle args = new Bundle();
			args.putBoolean("showLoading", true);
			mListener.onFragmentInteraction(args);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		if (mListener != null) {
			Bundle args = new Bundle();
			args.putBoolean("hideSoftInput", true);
			mListener.onFragmentInteraction(args);
		}
	}

	/**
	 * 隐藏loading
	 */
	public void dismissLoading() {
		if (mListener != null) {
			Bundle args = new Bundle();
			args.putBoolean("dismissLoading", true);
			mListener.onFragmentInteraction(args);
		}
	}

	/**
	 * 显示toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		if (mListener != null) {
			Bundle args = new Bundle();
			args.putString("showToast", msg);
			mListener.onFragmentInteraction(args);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnFragmentInteractionListener, or attaching fails with a
			// ClassCastException naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// Once detached no more shakes arrive, and pending steps of a draw are dropped.
		if (mShakeListener != null) {
			mShakeListener.stop();
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Plays the match sound once at the start of a result-3 reveal. startFindFail plays the
	 * no-match sound once from showFail.
	 */
	public void startShowResult() {
		final MediaPlayer mp = MediaPlayer.create(getActivity(),
				R.raw.shake_match);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
	}

	public void startFindFail() {
		final MediaPlayer mp = MediaPlayer.create(getActivity(),
				R.raw.shake_nomatch);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only WHAT_GET_EX_SWING_SUCC and WHAT_GET_EX_SWING_FAIL are handled here, and every message
		// still goes on to the base class. A null bean is turned into WHAT_GET_EX_SWING_FAIL, so an
		// empty reply takes the same failure path.
		switch (msg.what) {
		case Constants.WHAT_GET_EX_SWING_SUCC:
			dataBean = (ExSwingDataBean) msg.obj;
			if (dataBean != null) {
				// Results 0 and 1 show tip1 and result 2 shows tip2, each with the fail sound and
				// a restarted listener. Result 3 starts the reveal. Any other value changes no
				// view and leaves the listener stopped.
				switch (dataBean.getSwingresult()) {
				case 0:
					rl_prize.setVisibility(View.GONE);
					rl_product.setVisibility(View.GONE);
					tv_tip_activity_1.setVisibility(View.VISIBLE);
					tv_tip_activity_1.setText(R.string.txt_activity_shake_tip1);
					tv_tip_activity.setVisibility(View.GONE);
					showFail();
					break;
				case 1:
					rl_prize.setVisibility(View.GONE);
					rl_product.setVisibility(View.GONE);
					tv_tip_activity_1.setVisibility(View.VISIBLE);
					tv_tip_activity_1.setText(R.string.txt_activity_shake_tip1);
					tv_tip_activity.setVisibility(View.GONE);
					showFail();
					break;
				case 2:
					rl_prize.setVisibility(View.GONE);
					rl_product.setVisibility(View.GONE);
					tv_tip_activity_1.setVisibility(View.VISIBLE);
					tv_tip_activity_1.setText(R.string.txt_activity_shake_tip2);
					tv_tip_activity.setVisibility(View.GONE);
					showFail();
					break;
				case 3:
					tv_tip_activity_1.setVisibility(View.GONE);
					tv_tip_activity.setVisibility(View.GONE);
					rl_prize.setVisibility(View.GONE);
					rl_product.setVisibility(View.GONE);
					startShowResult();
					iv_beauty_girl_anim.setVisibility(View.GONE);
					iv_beauty_girl.setImageResource(R.drawable.ic_v15_beauty_1);
					iv_beauty_girl.setVisibility(View.INVISIBLE);

					float density = ((GlobalVariable) getActivity()
							.getApplication()).getDensity();
					// The target scale makes the left image end as tall as the value
					// Util.dipTopx(114, density) returns. For example, a result of 342 and a view
					// height of 684 give a scale of 0.5, so the image shrinks from 1.5x to 0.5x.
					float scale = Util.dipTopx(114, density) * 1.0f
							/ (float) iv_left_beauty.getHeight();
					// The pivot is 40% across the parent horizontally and the image's own top edge
					// vertically, so the image shrinks toward its top.
					leftBeautyAnim = new ScaleAnimation(1.5f, scale, 1.5f,
							scale, ScaleAnimation.RELATIVE_TO_PARENT, 0.4f,
							ScaleAnimation.RELATIVE_TO_SELF, 0);
					// fillAfter keeps the final scale after the 1000 ms run instead of snapping
					// back to full size.
					leftBeautyAnim.setFillAfter(true);
					leftBeautyAnim.setDuration(1000);
					leftBeautyAnim.setAnimationListener(this);
					iv_left_beauty.startAnimation(leftBeautyAnim);
					iv_left_beauty.setVisibility(View.VISIBLE);
					
					
					break;
				}
			} else {
				mHandler.sendEmptyMessage(Constants.WHAT_GET_EX_SWING_FAIL);
			}
			break;
		case Constants.WHAT_GET_EX_SWING_FAIL:
			rl_prize.setVisibility(View.GONE);
			rl_product.setVisibility(View.GONE);
			tv_tip_activity_1.setVisibility(View.GONE);
			tv_tip_activity.setVisibility(View.GONE);
			showFail();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Chains the reveal. The end of the left scale starts the right alpha animation, and the
		// end of that cancels vibration, re-arms the shake listener and fills in the result card.
		if(animation==leftBeautyAnim){
			iv_right_beauty.startAnimation(rightBeautyAnim);
		}
		if(animation==rightBeautyAnim){
			mVibrator.cancel();
			mShakeListener.start();
			showResult();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Ends every failed draw, including the null-reply path through WHAT_GET_EX_SWING_FAIL, and
	 * re-arms shake detection for another try.
	 */
	private void showFail() {
		startFindFail();
		iv_beauty_girl_anim.setVisibility(View.GONE);
		mVibrator.cancel();
		mShakeListener.start();
	}

	private void showResult(){
		// Type 6 fills the prize card with image and name. Type 7 fills the product card with
		// image, name, hospital and prices. Any other type leaves both cards hidden after the
		// reveal.
		switch (dataBean.getType()) {
		case 6:// 奖品：图片和名称
			tv_tip_activity.setVisibility(View.VISIBLE);
			tv_tip_activity.setText(getString(R.string.txt_activity_shake_tip4));
			tv_tip_activity_1.setVisibility(View.GONE);
			rl_prize.setVisibility(View.VISIBLE);
			rl_product.setVisibility(View.GONE);
			// An empty image URL shows default_img_large. An empty name clears the text, so a
			// previous draw's name does not linger.
			if (StringUtils.isNotEmpty(dataBean.getImg())) {
				loadImage(dataBean.getImg(), iv_prize);
			} else {
				iv_prize.setImageResource(R.drawable.default_img_large);
			}
			
			if (StringUtils.isNotEmpty(dataBean.getName())) {
				tv_prize.setText(dataBean.getName());
			} else {
				tv_prize.setText("");
			}
			rl_prize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The click handler reads dataBean when tapped, so it opens HomeWebView with
					// the latest reply's URL. With no redirect URL the tap does nothing.
					if(StringUtils.isNotEmpty(dataBean.getRedirecturl())){
						Intent intent = new Intent(getActivity(), HomeWebView.class);
						intent.putExtra("url", dataBean.getRedirecturl());
						intent.putExtra("title", "领取规则");
						startActivity(intent);
					}
				}
			});
			break;
		case 7:// 商品：图片、名称、医院和价格
			tv_tip_activity.setVisibility(View.VISIBLE);
			tv_tip_activity.setText(getString(R.string.txt_activity_shake_tip4));
			tv_tip_activity_1.setVisibility(View.GONE);
			rl_product.setVisibility(View.VISIBLE);
			rl_prize.setVisibility(View.GONE);
			if (StringUtils.isNotEmpty(dataBean.getImg())) {
				loadImage(dataBean.getImg(), goods_img);
			} else {
				goods_img.setImageResource(R.drawable.default_img_large);
			}
			
			if (StringUtils.isNotEmpty(dataBean.getName())) {
				goods_title.setText(dataBean.getName());
			} else {
				goods_title.setText("");
			}
			if (StringUtils.isNotEmpty(dataBean.getHospitalname())) {
				hospital_name.setVisibility(View.VISIBLE);
				hospital_name.setText(dataBean.getHospitalname());
				// Alpha 100 of 255 gives a semi-transparent black backdrop behind the hospital
				// name.
				hospital_name.setBackgroundColor(Color.argb(100, 0, 0, 0));
			} else {
				hospital_name.setVisibility(View.INVISIBLE);
			}
			
			goods_now_price.setText("¥"+Util.formatNumber(dataBean.getCurprice(), 2, 2));
			goods_old_price.setText("¥"+Util.formatNumber(dataBean.getOriprice(), 2, 2));
			// Adds strike-through to the paint's flags so the original price is drawn crossed out.
			goods_old_price.getPaint().setFlags(goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			rl_product.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(StringUtils.isNotEmpty(dataBean.getRedirecturl())){
						Intent intent = new Intent(getActivity(), HomeWebView.class);
						intent.putExtra("url", dataBean.getRedirecturl());
						intent.putExtra("title", "领取规则");
						startActivity(intent);
					}
				}
			});
			break;
		}
	}

	/**
	 * Fetches the drawable through the application's shared AsyncImageLoader. The target view is
	 * made visible in the callback, so it appears only once an image arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader imageLoader = ((GlobalVariable) getActivity()
				.getApplication()).getAsyncImageLoader();
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	@Override
	public void onResume() {
		isStop = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		isStop = true;
		super.onPause();
	}

}
