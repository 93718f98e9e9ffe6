/*
 * Lets the user write a comment on a topic, or a reply to another comment, and posts it to the
 * server. The launching intent supplies tid, and optionally tcid and nick for a reply. The publish
 * menu item checks the protocol checkbox and the text, shows the loading view and calls
 * sendComment; the result comes back as message 2000 or 2001 in handleMessage. On success the new
 * comment goes back to the caller as the activity result. Leaving with unsent text, by the back
 * key or the up button, first asks for confirmation through quitDialog.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CommentDataBean;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.dialog.CustomDialog;
import com.galratra.spreadbeauty.widget.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发布评论
 */
public class ReplyCommentActivity extends SubPageFragmentActivity {
	private EditText et_reply_comment;
	/**
	 * The publish action added in onCreateOptionsMenu; its id, Menu.FIRST + 99, is matched again
	 * in onOptionsItemSelected.
	 */
	private MenuItem publishItem;
	private CheckBox cb_reply_protocol;
	private TextView tv_reply_protocol;
	/**
	 * Kept as a field so onDestroy can dismiss it if it is still showing, which avoids leaking its
	 * window.
	 */
	private CustomDialog quitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 禁用侧滑菜单的触摸滑动
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		setContentView(R.layout.reply_comment_view);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		publishItem = menu.add(Menu.NONE, Menu.FIRST + 99, Menu.NONE, "发布");
		publishItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		publishItem.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			if (needDialog()) {
				quitDialog();
			} else {
				return super.onOptionsItemSelected(item);
			}
		} else if (Menu.FIRST + 99 == item.getItemId()) {
			// The checks run in order: protocol checkbox, then non-empty trimmed text, then tid. A
			// missing tid sends nothing and shows no message, and the event is still reported as
			// handled.
			String comment = et_reply_comment.getText().toString().trim();
			String tid = getIntent().getStringExtra("tid");
			String tcid = getIntent().getStringExtra("tcid");
			if(cb_reply_protocol.isChecked()){
				if (StringUtils.isNotEmpty(comment)) {
					if (StringUtils.isNotEmpty(tid)) {
						// The loading view stays up until handleMessage receives 2000 or 2001.
						showLoadingView(false);
						sendComment(comment, tid, tcid);
					}
				} else {
					messageDialog.showDialogMessage("请输入回复内容");
				}
			}else{
				messageDialog.showDialogMessage("请同意用户跟帖自律公约");
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Returns true only when the trimmed text is non-empty, so text made only of spaces lets the
	 * user leave without confirmation.
	 */
	private boolean needDialog() {
		String etReplyComment = et_reply_comment.getText().toString().trim();


		boolean needDialog = false;

		if (!TextUtils.isEmpty(etReplyComment)) {
			needDialog = true;
		}

		return needDialog;
	}

	@Override
	protected void onDestroy() {
		if (quitDialog != null && quitDialog.isShowing()) {
			quitDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandle = false;

		// Only the back key with unsent text is consumed here; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && needDialog()) {
			quitDialog();
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	/**
	 * Builds a new dialog on each call. Confirming closes the dialog and finishes the activity;
	 * cancelling only closes the dialog.
	 */
	private void quitDialog() {
		quitDialog = new CustomDialog.Builder(this,
				R.string.exit_title, R.string.ok_exit)
				.content(getResources().getString(R.string.cancel_public))
				.contentColorRes(R.color.gray_color1)
				.positiveColorRes(R.color.pink_color1)
				.negativeText(R.string.cancel_exit)
				.negativeColorRes(R.color.gray_color1).build();
		quitDialog.setClickListener(new CustomDialog.ClickListener() {

			@Override
			public void onConfirmClick() {
				quitDialog.dismiss();
				ReplyCommentActivity.this.finish();

			}

			@Override
			public void onCancelClick() {
				quitDialog.dismiss();
			}
		});
		quitDialog.show();
	}

	private void init() {
		setTitle("评论");

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		et_reply_comment = (EditText) findViewById(R.id.et_reply_comment);
		// No tcid means a comment on the topic itself. With a tcid the hint names the nick being
		// replied to.
		if(TextUtils.isEmpty(getIntent().getStringExtra("tcid"))){
			et_reply_comment.setHint("在这里说点什么吧");
		}else{
			et_reply_comment.setHint("回复 " + getIntent().getStringExtra("nick"));
		}

		cb_reply_protocol = (CheckBox) findViewById(R.id.cb_reply_protocol);
		tv_reply_protocol = (TextView) findViewById(R.id.tv_reply_protocol);
		// Tapping the protocol text opens its page in HomeWebView with the protocol title.
		tv_reply_protocol.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReplyCommentActivity.this,HomeWebView.class);
				intent.putExtra("url", "http://www.beauty-site.example/postingconvention/1.html");
				intent.putExtra("title", "用户跟帖自律公约");
				startActivity(intent);
				
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:// 回复成功
			dismissLoadingView();
			Intent resultData = new Intent();
			CommentDataBean dataBean = (CommentDataBean) msg.obj;

			// A caller that passed a type gets it back together with the CommentDataBean itself.
			// Other callers get the comment flattened into a map, with both expand flags set to
			// false so the new entry starts collapsed.
			if (getIntent().hasExtra("type")) {
				resultData.putExtra("type",
						getIntent().getIntExtra("type", -1));
				resultData.putExtra("replyComment", dataBean);
			} else {

				HashMap<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("tid", dataBean.getTid());
				tempMap.put("tcid", dataBean.getTcid());
				tempMap.put("uid", dataBean.getUid());
				tempMap.put("avatar", dataBean.getAvatar());
				tempMap.put("nick", dataBean.getNick());
				tempMap.put("createtime", dataBean.getCreatetime());
				tempMap.put("content", dataBean.getContent());
				tempMap.put("pcontent", dataBean.getPcontent());
				tempMap.put("isExpand", false);
				tempMap.put("contentIsExpand", false);
				resultData.putExtra("replyComment", tempMap);
			}

			// The dialog is shown just before the activity finishes.
			setResult(RESULT_OK, resultData);
			messageDialog.showDialogMessage("回复成功");
			finish();
			break;
		// On failure only the loading view is removed, so the typed text stays and the user can
		// publish again.
		case 2001:// 回复失败
			dismissLoadingView();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * @Title: sendComment
	 * @param comment
	 * @param tid
	 * @param tcid
	 * @return void 返回类型
	 */
	private void sendComment(String comment, String tid, String tcid) {
		// Reads the uid of the logged-in user from the login data held by the application object.
		// A topic-level comment has no tcid; it is sent empty, as Volley refuses null values.
		Map<String, String> params = new HashMap<String, String>();

		String uid = ((GlobalVariable) getApplication()).getLoginData()
				.getUser_info().getUid();

		params.put("uid", uid);
		params.put("tid", tid);
		params.put("tcid", StringUtils.defaultString(tcid));
		params.put("content", comment);

		APIs.getInstance(this).sendComment(mHandler, params);
	}

}
