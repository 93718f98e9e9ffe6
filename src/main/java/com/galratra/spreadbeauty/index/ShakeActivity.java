/*
 * Hosts one of two shake screens, chosen by the launching intent's "type" extra. It also relays
 * requests from the hosted fragment to the activity's own dialogs, title, keyboard and loading
 * view. The same "type" value decides which fragment onCreate places and which extras go to
 * MyAwardActivity when the prize menu item is tapped. Fragments reach the activity only through
 * onFragmentInteraction, which reads a Bundle of optional keys.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.mine.MyAwardActivity;
import com.galratra.spreadbeauty.mine.OnFragmentInteractionListener;

import org.apache.commons.lang.StringUtils;

public class ShakeActivity extends SubPageFragmentActivity implements
		OnFragmentInteractionListener {

	private MenuItem myPrize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("摇一摇");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_shake);

		// Type 1 shows ShakeFragment with empty arguments and prepares the share dialog. Type 2
		// passes the intent's eid and subeid to ShakeActivityFragment. Any other or missing type
		// (default -1) attaches no fragment.
		if (getIntent().getIntExtra("type", -1) == 1) {
			createShareDialog("分享到");
			getSupportFragmentManager()
					.beginTransaction()
					.replace(android.R.id.content,
							ShakeFragment.newInstance("", ""), "shakeFragment")
					.commitAllowingStateLoss();
		} else if (getIntent().getIntExtra("type", -1) == 2) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							android.R.id.content,
							ShakeActivityFragment.newInstance(getIntent()
									.getStringExtra("eid"), getIntent()
									.getStringExtra("subeid")),
							"shakeActivityFragment").commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the value onOptionsItemSelected matches on, so the two must stay equal.
		myPrize = menu.add(Menu.NONE, 100, Menu.NONE, "我的奖品");
		myPrize.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		myPrize.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (100 == item.getItemId()) {
			// from_where carries the same value as the launch type. Only type 2 also sends eid as
			// act_id. Other types start nothing but still fall through to the superclass.
			if (getIntent().getIntExtra("type", -1) == 1) {
				Intent intent = new Intent(ShakeActivity.this,
						MyAwardActivity.class);
				intent.putExtra("from_where", 1);
				startActivity(intent);
			} else if (getIntent().getIntExtra("type", -1) == 2) {
				Intent intent = new Intent(ShakeActivity.this,
						MyAwardActivity.class);
				intent.putExtra("from_where", 2);
				intent.putExtra("act_id", getIntent().getStringExtra("eid"));
				startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFragmentInteraction(Bundle params) {
		// Several keys may arrive in one Bundle and are handled in this fixed order. Missing
		// booleans read as false and blank or absent strings are skipped, so a Bundle may carry
		// just one request.
		if (StringUtils.isNotBlank(params.getString("showToast"))) {
			messageDialog.showDialogMessage(params.getString("showToast"));
		}

		if (StringUtils.isNotBlank(params.getString("setTitle"))) {
			setTitle(params.getString("setTitle"));
		}
		// 是否隐藏键盘
		if (params.getBoolean("hideSoftInput")) {
			hideSoftKeyboard();
		}
		// 是否显示loading
		if (params.getBoolean("showLoading")) {
			showLoadingView(false);
		}
		// 是否隐藏loading
		if (params.getBoolean("dismissLoading")) {
			dismissLoadingView();
		}
		if (params.getSerializable("share") != null) {
			showShareDialog((ShareDataBean) params.getSerializable("share"));
		}
	}

}
