/*
 * Hosts one of three message screens, chosen by the integer "fragment" extra, and routes
 * navigation requests that come back from those fragments. onCreate inflates the layout and places
 * the matching fragment in the content root, then sets up the action bar. onFragmentInteraction
 * reads an "action" key from the bundle and either sets the title or starts another activity. That
 * includes new instances of this activity with a different "fragment" value. The back key and the
 * home button pop the framework fragment manager's back stack only when it holds more than one
 * entry.
 */
package com.galratra.spreadbeauty.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;

public class MessageCenterActivity extends SubPageFragmentActivity implements OnFragmentInteractionListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initFragment();
	}

	private void initFragment() {
		// 获取activity 类型
		int fragment = getIntent().getIntExtra("fragment", -1);
		// 设置 activity 视图
		setContentView(R.layout.layout_message_center);

		// 初始化对应的 fragment
		switch (fragment) {
		// Value 1 (message list) uses replace, while 3 and 4 use add. Any other value, including
		// the default -1 when the extra is missing, adds no fragment and leaves only the inflated
		// layout.
		case 1:
			MessageListFragment messageListFragment = MessageListFragment.newInstance("", "");
			getSupportFragmentManager()
					.beginTransaction()
					.replace(android.R.id.content, messageListFragment, "MessageListFragment")
					.commitAllowingStateLoss();
			break;
		case 3:
			NoticeListFragment noticeListFragment = NoticeListFragment.newInstance("", "");
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, noticeListFragment, "NoticeListFragment")
					.commitAllowingStateLoss();
			break;
		case 4:
			// The detail fragment gets the notice text from the "content" extra, which the
			// NOTICE_DETAIL branch below copies from the fragment's bundle.
			NoticeDetailFragment noticeDetailFragment = NoticeDetailFragment.newInstance(
					getIntent().getStringExtra("content"), "");
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, noticeDetailFragment, "NoticeDetailFragment")
					.commitAllowingStateLoss();
			break;
		}
		
		init();
	}

	//初始化ActionBar
	private void init() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}


	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	@Override
	public void onFragmentInteraction(Bundle bundle) {
		//设置ActionBar标题
		if (bundle.getString("action").equals("setTitle")) {
			setTitle(bundle.getString("title"));
		}
		
		//响应从fragment传过来的跳转命令
		if (bundle.getString("action").equals("goto")) {
			// The "which" codes come from MessageListFragment (COMMENTS 1, NOTICE 2) and
			// NoticeListFragment, and an absent key gives -1, which matches no case. NOTICE and
			// NOTICE_DETAIL each launch a new MessageCenterActivity, so each notice screen gets
			// its own activity.
			switch (bundle.getInt("which", -1)) {
			//跳转到评论Activity
			case MessageListFragment.COMMENTS:
				// 评论 页面
				Intent intent = new Intent(this, MessageCommentActivity.class);
				startActivity(intent);
				break;
			//跳转到公告列表Fragment
			case MessageListFragment.NOTICE:
				// 公告 页面
				Intent noticeListIntent = new Intent(this, MessageCenterActivity.class);
				noticeListIntent.putExtra("fragment", 3);
				startActivity(noticeListIntent);
				break;
			//跳转到公告详情Fragment
			case NoticeListFragment.NOTICE_DETAIL:
				// 公告详情页面
				Intent noticeDetailIntent = new Intent(this, MessageCenterActivity.class);
				noticeDetailIntent.putExtra("fragment", 4);
				noticeDetailIntent.putExtra("content",  bundle.getString("content"));
				startActivity(noticeDetailIntent);
				break;
			}
		}
	}
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			int count = getFragmentManager().getBackStackEntryCount();
			// Pops only while more than one entry is stacked; otherwise the press goes on to the
			// superclass.
			if (count > 1) {
				getFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int count = getFragmentManager().getBackStackEntryCount();
			if (count > 1) {
				getFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
