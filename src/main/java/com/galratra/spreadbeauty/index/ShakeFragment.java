/*
 * Runs a shake-to-win screen. When the page is active and the network is up, a detected shake
 * plays a sound and a vibration and animates the phone image. Once that animation ends, the
 * fragment asks the server for a result for the logged-in user. Replies come back through mHandler
 * to handleMessage, which either plays a failure sound or waits until Util.getCurUnixTime has
 * moved more than 3 past the shake, then fills the product or prize card in showResult. The status
 * field keeps a second request from starting while one is pending, and isStop, set by onPause and
 * onResume, gates every restart of the shake listener.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CommonSwingDataBean;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.mine.OnFragmentInteractionListener;
import com.galratra.spreadbeauty.sale.SaleDetailActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Shake fragment. Activities that create an instance of this fragment must
 * implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link ShakeFragment#newInstance} factory method
 * to create an instance of this fragment.
 * 
 */
public class ShakeFragment extends BaseFragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	private Vibrator mVibrator;

	private RotateAnimation shake_anim_1;
	private ImageView shake_anim_view_1;
	private ImageView shake_anim_view_2;

	private ImageView goods_img;
	private TextView hospital_name;
	private TextView goods_title;
	private TextView goods_now_price;
	private TextView goods_old_price;
	private TextView ordered_cnt;

	private TextView tv_tip;

	private ShakeListener mShakeListener;

	private TextView tv_prize_share;
	private TextView tv_product_share;
	private ImageView iv_prize;
	private TextView tv_prize;
	private View rl_product;
	private View rl_prize;

	/**
	 * Holds the latest server result. showResult and the click listeners it sets read this field
	 * when they run, so a card tapped after a newer result arrives acts on the newer result.
	 */
	private CommonSwingDataBean dataBean;
	/**
	 * Value of Util.getCurUnixTime() at the last accepted shake. WHAT_SHOW_RESULT compares against
	 * it to hold the result back.
	 */
	private long currentTime;
	/**
	 * Internal message code that re-posts itself every 20 ms until a fetched result may be shown.
	 */
	private static final int WHAT_SHOW_RESULT = -100;
	private static final int INIT = -1;
	private static final int LOADING = 1;
	private static final int LOADED = 2;
	/**
	 * Moves from INIT to LOADING in getShakeResult, and to LOADED on a failure or a shown result.
	 * startAnim requests a result only when this is not LOADING.
	 */
	private int status = INIT;

	/**
	 * True between onPause and onResume. The shake callback and both delayed listener restarts
	 * check it.
	 */
	private boolean isStop = false;

	// Each sound's player is released once it has played.
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment ShakeFragment.
	 */
	public static ShakeFragment newInstance(String param1, String param2) {
		ShakeFragment fragment = new ShakeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ShakeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shake, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starting state: the spinner image is hidden and the phone image is shown. The tip, both
		// result cards and both share buttons stay hidden until a shake or a result changes them.
		shake_anim_view_1 = (ImageView) view
				.findViewById(R.id.shake_anim_view_1);
		shake_anim_view_1.setVisibility(View.INVISIBLE);
		shake_anim_view_2 = (ImageView) view
				.findViewById(R.id.shake_anim_view_2);
		shake_anim_view_2.setVisibility(View.VISIBLE);

		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		tv_tip.setVisibility(View.GONE);

		goods_img = (ImageView) view.findViewById(R.id.goods_img);
		hospital_name = (TextView) view.findViewById(R.id.hospital_name);
		goods_title = (TextView) view.findViewById(R.id.goods_title);
		goods_now_price = (TextView) view.findViewById(R.id.goods_now_price);
		goods_old_price = (TextView) view.findViewById(R.id.goods_old_price);
		ordered_cnt = (TextView) view.findViewById(R.id.ordered_cnt);

		iv_prize = (ImageView) view.findViewById(R.id.iv_prize);
		tv_prize = (TextView) view.findViewById(R.id.tv_prize);

		rl_product = view.findViewById(R.id.rl_product);
		rl_product.setVisibility(View.GONE);
		rl_prize = view.findViewById(R.id.rl_prize);
		rl_prize.setVisibility(View.GONE);

		tv_prize_share = (TextView) view.findViewById(R.id.tv_prize_share);
		tv_prize_share.setVisibility(View.GONE);

		tv_product_share = (TextView) view.findViewById(R.id.tv_product_share);
		tv_product_share.setVisibility(View.GONE);

		// Loaded once and reused for every shake. The cast requires the resource to be a rotate
		// animation, and the linear interpolator keeps the spin at a constant speed.
		shake_anim_1 = (RotateAnimation) AnimationUtils.loadAnimation(
				getActivity(), R.anim.shake_anim_loading);
		shake_anim_1.setInterpolator(new LinearInterpolator());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mVibrator = (Vibrator) getActivity().getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		// The listener is created only here. onResume and onPause call it without a null check, so
		// they rely on this step running first.
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// 页面暂停时忽略摇动
				if (!isStop) {
					// With no network, a shake only shows a toast: no animation, sound or request
					// follows.
					if (!Util.isNetworkAvailable(getActivity())) {
						showToast(getString(R.string.txt_activity_shake_tip3));
					} else {
						// The result display is held back until more than 3 has passed on this
						// clock after this moment.
						currentTime = Util.getCurUnixTime();

						startAnim();
						rl_product.setVisibility(View.GONE);
						rl_prize.setVisibility(View.GONE);

						// The tip is cleared only while the spinner is hidden, that is, when no
						// request is in flight. During a load the loading text stays.
						if (shake_anim_view_1.getVisibility() == View.INVISIBLE) {
							tv_tip.setVisibility(View.GONE);
							tv_tip.setText("");

						}

						startVibrato();

						// The listener is stopped while the vibration and sound play, then
						// restarted 2000 ms later (at resume if the page is paused by then). This
						// keeps one physical shake from firing several times.
						mShakeListener.stop();

						mHandler.postDelayed(new Runnable() {
							public void run() {
								mVibrator.cancel();
								if (!isStop)
									mShakeListener.start();
							}
						}, 2000);
					}
				}
			}
		});
	}

	/**
	 * Plays the shake sound and the vibration together. It is called only from the shake callback.
	 */
	public void startVibrato() {
		// A new MediaPlayer is created on every call and released when it completes.
		MediaPlayer mp = MediaPlayer.create(getActivity(),
				R.raw.shake_sound_male);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
		// The pattern waits 500 ms, then vibrates 200 ms, and -1 plays it once without repeating.
		// The delayed runnable in the shake callback cancels it after 2000 ms.
		mVibrator.vibrate(new long[] { 500, 200 }, -1);
	}

	/**
	 * Plays the match sound when a result is shown. Its player is released on completion like the
	 * others.
	 */
	public void startShowResult() {
		MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.shake_match);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
	}

	/**
	 * Plays the no-match sound when WHAT_COMMON_SWING_FAIL is handled.
	 */
	public void startFindFail() {
		MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.shake_nomatch);
		mp.setLooping(false);
		mp.setOnCompletionListener(releasePlayer);
		mp.start();
	}

	/**
	 * Marks the fetch as LOADING before sending, so an animation that ends while it is pending
	 * does not send another request. The reply for the user's uid goes to mHandler and is handled
	 * in handleMessage.
	 */
	private void getShakeResult() {
		status = LOADING;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid",
				((GlobalVariable) getActivity().getApplication())
						.getLoginData().getUser_info().getUid());
		APIs.getInstance(getActivity()).getcommonswingAPI(mHandler, params);
	}

	/**
	 * Each helper below wraps one flag or value in a Bundle under a fixed key and passes it to the
	 * host activity.
	 */
	public void showLoading() {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("showLoading", true);
			mListener.onFragmentInteraction(bundle);
		}
	}

	public void hideSoftInput() {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("hideSoftInput", true);
			mListener.onFragmentInteraction(bundle);
		}
	}

	public void dismissLoading() {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("dismissLoading", true);
			mListener.onFragmentInteraction(bundle);
		}
	}

	public void showToast(String msg) {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putString("showToast", msg);
			mListener.onFragmentInteraction(bundle);
		}
	}

	/**
	 * The bean goes into the Bundle through putSerializable, so ShareDataBean must be
	 * Serializable.
	 */
	public void share(ShareDataBean bean) {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("share", bean);
			mListener.onFragmentInteraction(bundle);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Reply from getcommonswingAPI. A null bean is sent on as WHAT_COMMON_SWING_FAIL, the
		// "nothing found" path, so showResult is never reached with a null dataBean.
		case Constants.WHAT_COMMON_SWING_SUCC:
			dataBean = (CommonSwingDataBean) msg.obj;
			if (dataBean != null) {
				mHandler.sendEmptyMessage(WHAT_SHOW_RESULT);
			} else {
				mHandler.sendEmptyMessage(Constants.WHAT_COMMON_SWING_FAIL);
			}
			break;
		// A failed or empty reply ends loading at once, with no wait: the spinner stops, the
		// no-match sound plays and the tip is hidden.
		case Constants.WHAT_COMMON_SWING_FAIL:
			status = LOADED;
			stopAnim();
			startFindFail();
			tv_tip.setVisibility(View.GONE);
			break;
		case WHAT_SHOW_RESULT:
			// 摇动后至少过3秒才显示结果
			long now = Util.getCurUnixTime();
			// Example: a shake at 100 with now at 103 gives 3, which is not more than 3, so the
			// message is re-sent every 20 ms until now reaches 104. The listener is stopped again
			// here because the 2000 ms restart from the shake may already have run. It resumes 500
			// ms after the result unless the page is paused.
			if ((now - currentTime) > 3) {
				mShakeListener.stop();
				stopAnim();
				startShowResult();
				tv_tip.setVisibility(View.GONE);
				showResult();
				status = LOADED;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isStop)
							mShakeListener.start();
					}
				}, 500);
			} else {
				mHandler.sendEmptyMessageDelayed(WHAT_SHOW_RESULT, 20);
			}
			break;
		}
		// Every message is still passed to the base class handler after this switch.
		return super.handleMessage(msg);
	}

	private void showResult() {
		// Types 7 and 8 fill the product card, and 6, 9 and 10 fill the prize card. Any other type
		// shows neither card, since both were hidden at the shake. The share buttons start hidden
		// for every result.
		tv_product_share.setVisibility(View.GONE);
		tv_prize_share.setVisibility(View.GONE);
		switch (dataBean.getType()) {
		// 商品，点击打开领取规则页
		case 7:
			rl_product.setVisibility(View.VISIBLE);
			rl_prize.setVisibility(View.GONE);

			// With no image URL, the large default placeholder is shown. Otherwise loadImage fills
			// the view when the download completes.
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

			// The hospital name sits on a translucent black backing (alpha 100 of 255). It is
			// hidden with INVISIBLE, so it keeps its space in the layout.
			if (StringUtils.isNotEmpty(dataBean.getHname())) {
				hospital_name.setVisibility(View.VISIBLE);
				hospital_name.setText(dataBean.getHname());
				hospital_name.setBackgroundColor(Color.argb(100, 0, 0, 0));
			} else {
				hospital_name.setVisibility(View.INVISIBLE);
			}

			// Both prices get the yuan sign prefix. The old price has the strike-through flag ORed
			// into its paint, so setting it again on later results changes nothing.
			goods_now_price
					.setText("¥" + Util.formatNumber(dataBean.getCurprice(), 2, 2));
			goods_old_price
					.setText("¥" + Util.formatNumber(dataBean.getOriprice(), 2, 2));
			goods_old_price.getPaint().setFlags(goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Type 7 hides the booking count, while type 8 below shows it.
			ordered_cnt.setVisibility(View.INVISIBLE);

			rl_product.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tap reads dataBean at tap time. An empty redirect URL makes the tap do
					// nothing.
					if (StringUtils.isNotEmpty(dataBean.getRedirecturl())) {
						Intent it = new Intent(getActivity(),
								HomeWebView.class);
						it.putExtra("url", dataBean.getRedirecturl());
						it.putExtra("title", "领取规则");
						startActivity(it);
					}
				}
			});
			// The share button appears only when all four share fields are non-empty.
			if (dataBean.getShareInfo() != null) {
				if (StringUtils.isNotEmpty(dataBean.getShareInfo()
						.getSharePicUrl())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareUrl())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareText())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareTitle())) {
					tv_product_share.setVisibility(View.VISIBLE);
					tv_product_share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share(dataBean.getShareInfo());
						}
					});
				}
			}

			break;
		// 产品，显示预约人数，点击打开产品详情页
		case 8:
			// Type 8 differs from 7 in three ways: it shows the booking count, it opens the
			// product detail screen with canShare set, and it never shows the share button, which
			// stays hidden from the start of showResult.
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

			if (StringUtils.isNotEmpty(dataBean.getHname())) {
				hospital_name.setVisibility(View.VISIBLE);
				hospital_name.setText(dataBean.getHname());
				hospital_name.setBackgroundColor(Color.argb(100, 0, 0, 0));
			} else {
				hospital_name.setVisibility(View.INVISIBLE);
			}

			goods_now_price
					.setText("¥" + Util.formatNumber(dataBean.getCurprice(), 2, 2));
			goods_old_price
					.setText("¥" + Util.formatNumber(dataBean.getOriprice(), 2, 2));
			goods_old_price.getPaint().setFlags(goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			ordered_cnt.setVisibility(View.VISIBLE);
			// For example, an order count of 12 gives 已12人预约.
			ordered_cnt
					.setText("已" + dataBean.getOrdercount() + "人预约");

			rl_product.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(dataBean.getRedirecturl())) {
						Intent it = new Intent(getActivity(),
								SaleDetailActivity.class);
						it.putExtra("url", dataBean.getRedirecturl());
						it.putExtra("canShare", true);
						it.putExtra("title", "产品详情");
						startActivity(it);
					}
				}
			});

			break;
		// 奖品
		case 6:
		case 9:
		case 10:
			// The prize card is filled the same way as the product card, but with only the image
			// and the name.
			rl_prize.setVisibility(View.VISIBLE);
			rl_product.setVisibility(View.GONE);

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
				public void onClick(View v) {
					// Only type 6 opens the rules page on tap. For types 9 and 10 the tap does
					// nothing.
					if (dataBean.getType() != 9 && dataBean.getType() != 10) {
						if (StringUtils.isNotEmpty(dataBean.getRedirecturl())) {
							Intent intent = new Intent(getActivity(),
									HomeWebView.class);
							intent.putExtra("url", dataBean.getRedirecturl());
							intent.putExtra("title", "领取规则");
							startActivity(intent);
						}
					}
				}
			});

			// Same four-field share check as type 7, applied to the prize card's button.
			if (dataBean.getShareInfo() != null) {
				if (StringUtils.isNotEmpty(dataBean.getShareInfo()
						.getSharePicUrl())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareUrl())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareText())
						&& StringUtils.isNotEmpty(dataBean.getShareInfo()
								.getShareTitle())) {
					tv_prize_share.setVisibility(View.VISIBLE);
					tv_prize_share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							share(dataBean.getShareInfo());
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Plays the shake animation on the phone image. Only when it ends does the spinner start and
	 * the result get fetched, so the request always follows the animation.
	 */
	private void startAnim() {
		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake1);
		shake.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				shake_anim_view_1.setVisibility(View.VISIBLE);
				shake_anim_view_1.startAnimation(shake_anim_1);

				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText(getString(R.string.shake_tip_loading));
				// A shake during a pending request restarts the animation and moves currentTime
				// forward, but sends no second request.
				if (status != LOADING) {
					rl_product.setVisibility(View.GONE);
					getShakeResult();
					Log.e("===", "getresult ");
				}
			}
		});
		shake_anim_view_2.startAnimation(shake);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Stops both animations and hides the spinner. The phone image stays visible for the next
	 * shake.
	 */
	private void stopAnim() {
		shake_anim_view_1.clearAnimation();
		shake_anim_view_1.setVisibility(View.INVISIBLE);
		shake_anim_view_2.clearAnimation();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host activity does not implement the listener.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, the helper methods such as showToast do nothing because mListener is null.
		// The shake listener is also stopped so no more shakes arrive, and pending steps of a
		// shake are dropped.
		mListener = null;
		if (mShakeListener != null)
			mShakeListener.stop();
		mHandler.removeCallbacksAndMessages(null);
		stopAnim();
	}

	/**
	 * Uses the application's shared loader. The callback makes the target visible and sets the
	 * drawable once it arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader imageLoader = ((GlobalVariable) getActivity().getApplication())
				.getAsyncImageLoader();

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
		// isStop is cleared before the listener restarts, so shakes are handled again.
		isStop = false;
		mShakeListener.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Setting isStop first makes any pending delayed restart skip starting the listener while
		// the page is paused.
		isStop = true;
		mShakeListener.stop();
		super.onPause();
	}

}
