/*
 * Hosts the four main tabs in a ViewPager fed by HomePagerAdapter, with a row of TextViews acting
 * as the tab bar. Both a tap and a swipe end in updateTabs and invalidateOptionsMenu, so the tab
 * colours and action-bar items follow the current page. The menu is rebuilt from two remembered
 * fields, messageRedVisibility and logoutBtnVisible, which other code changes through the public
 * setters. On each resume a logged-in user triggers a new-message request; its answer returns
 * through handleMessage on mHandler and sets the red dot. A receiver registered in onCreate and
 * removed in onDestroy keeps pushOn in step with login.
 */
package com.galratra.spreadbeauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galratra.spreadbeauty.bean.MessageBean;
import com.galratra.spreadbeauty.index.IndexFragment;
import com.galratra.spreadbeauty.message.MessageCenterActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.mine.MineFragment;
import com.galratra.spreadbeauty.sale.SaleFragment;
import com.galratra.spreadbeauty.topic.TopicAllFragment;
import com.galratra.spreadbeauty.widget.MainActionbarMessageItemProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面: four tabs (index, topics, sale, mine) in a ViewPager, so that setUserVisibleHint reaches
 * each fragment. The action bar holds the message-centre item with its red dot and, on the mine
 * tab while logged in, the logout item. The action Constants.ACTION_TO_SALE_TAB opens the sale
 * tab; the guide is shown once, on the first launch.
 */
public class HomeActivity extends FragmentActivity implements Handler.Callback {

	/**
	 * Page positions shared by the pager, the tabs array and HomePagerAdapter; they must stay 0 to
	 * 3 to match getCount.
	 */
	public static final int INDEX_HOME = 0;
	public static final int INDEX_TOPIC = 1;
	public static final int INDEX_SALE = 2;
	public static final int INDEX_MINE = 3;

	private static final String PREFS_NAME = "home";
	private static final String KEY_GUIDE_SHOWN = "guide_shown";

	private ViewPager mViewPager;
	/**
	 * Indexed by the INDEX_* constants; its length bounds setIndex.
	 */
	private TextView[] tabs = new TextView[4];
	/**
	 * Created with this activity as its Handler.Callback on the main thread, so API answers arrive
	 * in handleMessage there.
	 */
	private Handler mHandler;

	private MainActionbarMessageItemProvider messageProvider;
	/** Red dot of the message item, kept for when the menu is built again. */
	private int messageRedVisibility = View.GONE;
	/**
	 * Set by setLogoutBtnVisible; the logout item shows only while this is true and the mine tab
	 * is current.
	 */
	private boolean logoutBtnVisible = false;
	/** Push is wanted while logged in; there is no push service to switch. */
	private boolean pushOn = false;

	private PushReceiver pushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mHandler = new Handler(this);

		mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
		// All four pages stay alive, so switching tabs keeps their state.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
				// The logout item depends on the page, so the menu is rebuilt on every page
				// change.
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabs[INDEX_HOME] = (TextView) findViewById(R.id.tab_index);
		tabs[INDEX_TOPIC] = (TextView) findViewById(R.id.tab_topic);
		tabs[INDEX_SALE] = (TextView) findViewById(R.id.tab_sale);
		tabs[INDEX_MINE] = (TextView) findViewById(R.id.tab_mine);
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setIndex(index);
				}
			});
		}
		// The page listener is not called for the initial page, so the first colouring happens
		// here.
		updateTabs(mViewPager.getCurrentItem());

		pushReceiver = new PushReceiver();
		// Paired with unregisterReceiver in onDestroy, which nulls the field so that the receiver
		// is removed at most once.
		registerReceiver(pushReceiver, new IntentFilter(Constants.PUSH_BR_FILTER));
		// Starts from the saved login, before any broadcast arrives.
		updatePushStatus(((GlobalVariable) getApplication()).isLogin());

		// A launching intent with ACTION_TO_SALE_TAB opens the sale tab at once.
		handleAction(getIntent());

		// Runs only on a fresh start, not on recreation. The flag is written before the guide
		// starts, so the guide appears on the first launch only.
		if (savedInstanceState == null) {
			SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			if (!sp.getBoolean(KEY_GUIDE_SHOWN, false)) {
				sp.edit().putBoolean(KEY_GUIDE_SHOWN, true).commit();
				startActivity(new Intent(this, GuideActivity.class));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent.
		setIntent(intent);
		handleAction(intent);
	}

	private void handleAction(Intent intent) {
		if (intent != null && Constants.ACTION_TO_SALE_TAB.equals(intent.getAction())) {
			setIndex(INDEX_SALE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
		// Runs on every resume, so returning from the message centre refreshes the dot.
		checkNewMessage();
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
		super.onDestroy();
	}

	/** Asks the server whether new comments or notices wait (99986 / 99985). */
	private void checkNewMessage() {
		// Skipped while logged out, and the dot keeps its last state. getLoginData is non-null
		// here because isLogin has just checked it.
		if (((GlobalVariable) getApplication()).isLogin()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", ((GlobalVariable) getApplication()).getLoginData()
					.getUser_info().getUid());
			// The answer arrives later in handleMessage through mHandler.
			APIs.getInstance(this).getifnewmsgAPI(mHandler, params);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// A null bean changes nothing. Otherwise the bean is kept globally and the dot shows when
		// either flag equals 1; hascomment 0 with hasnotice 1 gives VISIBLE.
		case Constants.WHAT_IF_NEW_MSG_SUCC:
			MessageBean messageBean = (MessageBean) msg.obj;
			if (messageBean != null) {
				((GlobalVariable) getApplication()).setMessageBean(messageBean);
				if (messageBean.getHascomment() == 1 || messageBean.getHasnotice() == 1) {
					setMessageCenterRedVisible(View.VISIBLE);
				} else {
					setMessageCenterRedVisible(View.GONE);
				}
			}
			return true;
		// A failed check is swallowed and leaves the dot as it was.
		case Constants.WHAT_IF_NEW_MSG_FAIL:
			return true;
		}
		// Returning false for other what values lets the Handler's own handleMessage see them.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		MenuItem messageItem = menu.findItem(R.id.action_message);
		// Each rebuild brings a new provider, so the field is replaced and the click listener and
		// dot state are applied again every time.
		messageProvider = (MainActionbarMessageItemProvider) messageItem.getActionProvider();
		messageProvider.getMessageBT().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((GlobalVariable) getApplication()).isLogin()) {
					Intent it = new Intent(HomeActivity.this, MessageCenterActivity.class);
					it.putExtra("fragment", 1);
					startActivity(it);
				} else {
					startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				}
			}
		});
		// Reapplies the remembered dot, which may have been set before the menu existed.
		messageProvider.getMessage_count_TV().setVisibility(messageRedVisibility);

		// Hidden on every tab but mine, and shown there only after setLogoutBtnVisible(true).
		menu.findItem(R.id.action_logout).setVisible(
				logoutBtnVisible && mViewPager.getCurrentItem() == INDEX_MINE);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			// MineFragment does the logout and then calls back setLogoutBtnVisible(false).
			sendBroadcast(new Intent("logout_broadcast"));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the tab at index (0 index, 1 topics, 2 sale, 3 mine). */
	public void setIndex(int index) {
		// Out-of-range indexes are ignored. setCurrentItem fires onPageSelected only when the page
		// actually changes, so updateTabs and the menu rebuild are also called here; with
		// animation off the switch is immediate.
		if (index >= 0 && index < tabs.length) {
			mViewPager.setCurrentItem(index, false);
			updateTabs(index);
			invalidateOptionsMenu();
		}
	}

	public void setLogoutBtnVisible(boolean visible) {
		logoutBtnVisible = visible;
		invalidateOptionsMenu();
	}

	public void updatePushStatus(boolean isOn) {
		pushOn = isOn;
	}

	public void setMessageCenterRedVisible(int visibility) {
		messageRedVisibility = visibility;
		// messageProvider is null until the first onCreateOptionsMenu; the stored field carries
		// the value until the menu exists.
		if (messageProvider != null) {
			messageProvider.getMessage_count_TV().setVisibility(visibility);
		}
	}

	private void updateTabs(int selected) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets the highlight colour and every other tab gets the plain one.
			tabs[i].setTextColor(i == selected ? Color.parseColor("#EB4D85")
					: Color.parseColor("#666666"));
		}
	}

	class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the FragmentManager holds no fragment for the position; 0 and any
			// unexpected value give IndexFragment.
			switch (position) {
			case INDEX_TOPIC:
				return new TopicAllFragment();
			case INDEX_SALE:
				return new SaleFragment();
			case INDEX_MINE:
				return new MineFragment();
			default:
				return new IndexFragment();
			}
		}

		@Override
		public int getCount() {
			// Must equal tabs.length so that setIndex's bounds match the pages.
			return 4;
		}
	}

	/** "open_push_broadcast" from LoginActivity, extra isLogin. */
	class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as logged out.
			updatePushStatus(intent.getBooleanExtra("isLogin", false));
		}
	}
}
