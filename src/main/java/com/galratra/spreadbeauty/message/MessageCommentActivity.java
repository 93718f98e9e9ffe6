/*
 * Shows two comment lists in a ViewPager: page 0 for replies to the user ("other") and page 1 for
 * the user's own comments ("my"). Two header TextViews are kept in step with the current page.
 * Tapping a header moves the pager, and a page change restyles the headers and sets the sliding
 * menu's touch mode. sendComment opens ReplyCommentActivity for a result, and onActivityResult
 * hands the returned comment to both fragments and posts it to mHandler. The fragments list built
 * in init is the adapter's backing store, so its order fixes each page's position.
 */
package com.galratra.spreadbeauty.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CommentDataBean;
import com.galratra.spreadbeauty.index.ReplyCommentActivity;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MessageCommentActivity extends SubPageFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, OnFragmentInteractionListener{

	private ViewPager viewpager;
	/**
	 * Index 0 is the reply list and index 1 is the user's own list; onActivityResult relies on
	 * this order and on the size being exactly two.
	 */
	private ArrayList<CommentsFragment> fragments;
	private ViewPagerAdapter adapter;
	private View comment_bar;
	private TextView tv_reply_me;
	private TextView tv_my_comment;
	
	/**
	 * Marks the ReplyCommentActivity launch so that onActivityResult ignores results from other
	 * requests.
	 */
	private static final int REQUEST_CODE_REPLY_COMMENT = 10086;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_message_comment_container);

		//初始化视图
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		setTitle("评论");
		
		init();
	}
	
	/**
	 * 初始化主界面
	 */
	private void init() {
		viewpager = (ViewPager) findViewById(R.id.vp_comments);
		fragments = new ArrayList<CommentsFragment>();
		// After a re-creation the pager shows the restored fragments, so the list takes those.
		CommentsFragment reply = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_comments + ":0");
		CommentsFragment my = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_comments + ":1");
        // The tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>" naming,
        // so index 0 and 1 line up with pager positions 0 and 1.
        fragments.add(reply != null ? reply : CommentsFragment.newInstance("other", ""));
        fragments.add(my != null ? my : CommentsFragment.newInstance("my", ""));
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        
        comment_bar = findViewById(R.id.comment_bar);
        tv_reply_me = (TextView) findViewById(R.id.tv_reply_me);
        tv_reply_me.setOnClickListener(this);
        // Page 0 starts highlighted, matching the pager's default first page.
        tv_reply_me.setSelected(true);
        tv_reply_me.setTextColor(getResources().getColor(R.color.pink_color1));
        tv_my_comment = (TextView) findViewById(R.id.tv_my_comment);
        tv_my_comment.setOnClickListener(this);
        tv_my_comment.setSelected(false);
        tv_my_comment.setTextColor(getResources().getColor(R.color.gray_color1));
        
	}

	// ViewPager 视图切换
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// ViewPager 视图切换
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Page 0 lets the sliding menu respond to touches across the whole content; page 1
			// turns that response off.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			tv_reply_me.setSelected(true);
			tv_reply_me.setTextColor(getResources().getColor(R.color.pink_color1));
			tv_my_comment.setSelected(false);
			tv_my_comment.setTextColor(getResources().getColor(R.color.gray_color1));
			break;
		case 1:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			tv_reply_me.setSelected(false);
			tv_reply_me.setTextColor(getResources().getColor(R.color.gray_color1));
			tv_my_comment.setSelected(true);
			tv_my_comment.setTextColor(getResources().getColor(R.color.pink_color1));
			break;
		}
	}

	// ViewPager 视图切换
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * ViewPager 适配器
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a position that has no fragment attached
			// under its tag, so the pre-built list entries keep pages and list indices the same.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}

	// 顶部左右切换的 TextView 按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reply_me:
			// setCurrentItem fires onPageSelected only when the page actually changes, and that
			// also updates the sliding menu mode. The styling below still runs when the tapped
			// page is already current.
			viewpager.setCurrentItem(0);
			tv_reply_me.setSelected(true);
			tv_reply_me.setTextColor(getResources().getColor(R.color.pink_color1));
			tv_my_comment.setSelected(false);
			tv_my_comment.setTextColor(getResources().getColor(R.color.gray_color1));
			break;
		case R.id.tv_my_comment:
			viewpager.setCurrentItem(1);
			tv_reply_me.setSelected(false);
			tv_reply_me.setTextColor(getResources().getColor(R.color.gray_color1));
			tv_my_comment.setSelected(true);
			tv_my_comment.setTextColor(getResources().getColor(R.color.pink_color1));
			break;
		}
	}
	
	/**
	 * 作为回调接口接收从 CommentsFragment 传来的 发表评论事件
	 * @param uid    用户id (String)
	 * @param tid    帖子id (String)
	 * @param tcid   评论id (String)
	 * @param nick   用户昵称 (String)
	 * @param fragmentType   事件来源的 fragment 类型 (int)
	 */
	public void sendComment(String uid,String tid,String tcid,String nick,int fragmentType){
		// The extras name the reply target; onActivityResult later reads a "type" extra from the
		// result to choose the update order.
		Intent intent = new Intent(this, ReplyCommentActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("tid", tid);
		intent.putExtra("tcid", tcid);
		intent.putExtra("nick", nick);
		intent.putExtra("type", fragmentType);
		startActivityForResult(intent, REQUEST_CODE_REPLY_COMMENT);
	}
	
	/**
	 * 评论发表后的回调方法，更新fragment的评论列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this request is handled; a cancelled reply or a null data
		// intent changes nothing.
		if (requestCode == REQUEST_CODE_REPLY_COMMENT && resultCode == RESULT_OK) {
			if (data != null) {
				CommentDataBean itemData = (CommentDataBean) data.getSerializableExtra("replyComment");
				if (fragments != null && fragments.size() == 2) {
					int type = data.getIntExtra("type", -1);
					// Type 0 updates the own-comments list first and type 1 the reply list first;
					// either way both lists get the new comment. Any other type, including -1 when
					// the extra is absent, updates neither list, yet the message below is still
					// sent.
					if (type == 0) {
						fragments.get(1).updateMyData(itemData);
						fragments.get(0).updataReplyData(itemData);
					}
					
					if (type == 1) {
						fragments.get(0).updataReplyData(itemData);
						fragments.get(1).updateMyData(itemData);
					}

				}
				// Posts the same serialized comment to mHandler with what 3000; handleMessage here
				// only delegates to the superclass.
				mHandler.obtainMessage(3000, data.getSerializableExtra("replyComment"))
						.sendToTarget();
			}
		}
	}
	
	/** fragment 接口 **/
	@Override
	public void onFragmentInteraction(Bundle bundle) {
		
	}

	/** handler **/
	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	
	
}
