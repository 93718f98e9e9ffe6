/*
 * Shows one topic with its comment thread: a list whose header holds the author, text and up to
 * four images, a bottom bar for thumbs-up and replies, and a footer that pages in more comments.
 * Each server call (Volley requests here, or the APIs helper) posts a numeric code to mHandler,
 * and handleMessage switches on those codes to take the next step. Loading runs in order: topic
 * detail (2000), then the thumbs-up status for logged-in users (5000), then initView and the first
 * comment page (6000). Later pages (6002) use the last row's createtime as a cursor. The
 * isLoadingFlag and isDataEnd flags are shared by the scroll listener, the footer click and the
 * handler.
 */
package com.galratra.spreadbeauty.topic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.bean.CommentDataBaseBean;
import com.galratra.spreadbeauty.bean.CommentDataBean;
import com.galratra.spreadbeauty.bean.TopicDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.TopicDetailDataBean;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader.ImageCallback;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.widget.CircularImageView;
import com.galratra.spreadbeauty.widget.PicBrowerActivity;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.PullToRefreshLayout;
import com.galratra.spreadbeauty.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TopicDetailActivity extends SubPageFragmentActivity implements
		OnRefreshListener {

	private ListView mListView;
	private TopicDetailAdapter adapter;
	private PullToRefreshLayout mPullToRefreshLayout = null;
	/**
	 * Page size sent as "pageno" on every comment request; a page that returns fewer rows than
	 * this marks the end of the thread.
	 */
	public static int LIMIT = 20;
	/**
	 * Set only by the detail response; it stays null until then, so every step that reads getTid()
	 * runs after code 2000.
	 */
	private TopicDetailDataBean dataBean;

	private LinearLayout mHeaderView, mFooterView;

	private ProgressBar mFooterViewProgress;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;

	private CircularImageView user_avatar;
	private TextView user_name;
	private TextView user_position;
	private TextView create_time;
	private RelativeLayout project_info_layout;
	private TextView doctor_name;
	private TextView hospital_name;
	private TextView project_name;
	private TextView price_cnt;
	private TextView order_price_btn;
	private TextView content;
	private LinearLayout img_layout;
	private LinearLayout img_layout_0;
	private LinearLayout img_layout_1;
	private ImageView img_0;
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;

	/**
	 * Read from the intent extra "tid" and used for the detail, thumbs-up status and thumbs-up
	 * toggle requests, while comment requests take the id from dataBean instead.
	 */
	private String tid;
	private RelativeLayout send_comment_layout;
	private TextView prise_btn;

	private TextView send_btn;
	private EditText comment_edit;
	private String comment;

	/**
	 * One map per loaded comment, built by getAdapterData; the last entry's "createtime" is the
	 * cursor for the next page.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Whether the current user has thumbed up this topic; set from the status reply (5000) and
	 * flipped after each successful toggle (4000).
	 */
	private boolean prise_btn_status = false;

	/**
	 * Placeholder footer shown when the first page is empty; it is removed before any footer is
	 * added again so the two never stack.
	 */
	private TextView tipText;

	/**
	 * True while a further page is in flight; it gates the scroll listener and the footer click so
	 * only one request runs at a time.
	 */
	private boolean isLoadingFlag = false;
	/**
	 * True once a page comes back short; stops automatic paging and hides the footer row until
	 * code 7000 resets it.
	 */
	private boolean isDataEnd = false;

	/**
	 * A request queue owned by this activity, created in init and stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_view);
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so requests still waiting are not sent once the activity
		// is gone.
		mQueue.stop();
		super.onDestroy();
	}

	private void init() {
		setTitle("话题详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// getStringExtra returns null when the extra is absent, and that null would then go out as
		// the "tid" parameter.
		tid = this.getIntent().getStringExtra("tid");

		mQueue = Volley.newRequestQueue(this);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.topicDetailPullToRefreshLayout);
		// Pulling the list calls onRefreshStarted, which fetches the topic again and repeats the
		// whole load sequence.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);

		send_comment_layout = (RelativeLayout) findViewById(R.id.send_comment_layout);
		// The reply bar stays hidden until initView has filled the header, so nothing can be sent
		// before dataBean exists.
		send_comment_layout.setVisibility(View.GONE);

		prise_btn = (TextView) findViewById(R.id.prise_btn);
		prise_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending a thumbs-up needs the uid from the login data, so logged-out users are
				// sent to the login screen instead.
				if (((GlobalVariable) getApplication()).isLogin()) {
					showLoadingView(false);
					priseBtnToServer();
				} else {
					Intent it = new Intent(TopicDetailActivity.this,
							LoginActivity.class);
					startActivity(it);
				}

			}
		});

		comment_edit = (EditText) findViewById(R.id.comment_edit);

		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((GlobalVariable) getApplication()).isLogin()) {
					comment = comment_edit.getText().toString();
					// isNotEmpty rejects null and "", but text made only of spaces still counts as
					// content and is sent.
					if (StringUtils.isNotEmpty(comment)) {
						showLoadingView(false);
						sendCommentToServer();
					} else {
						messageDialog.showDialogMessage("请输入回复内容");
					}
				} else {
					Intent it = new Intent(TopicDetailActivity.this,
							LoginActivity.class);
					startActivity(it);
				}

			}

		});

		// The header is inflated without a parent and kept hidden until initView fills it, so an
		// empty shell never shows.
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.topic_detail_header, null);
		user_avatar = (CircularImageView) mHeaderView
				.findViewById(R.id.user_avatar);
		user_name = (TextView) mHeaderView.findViewById(R.id.user_name);
		user_position = (TextView) mHeaderView.findViewById(R.id.user_position);
		create_time = (TextView) mHeaderView.findViewById(R.id.create_time);

		project_info_layout = (RelativeLayout) mHeaderView
				.findViewById(R.id.project_info_layout);
		doctor_name = (TextView) mHeaderView.findViewById(R.id.doctor_name);
		hospital_name = (TextView) mHeaderView.findViewById(R.id.hospital_name);
		project_name = (TextView) mHeaderView.findViewById(R.id.project_name);
		price_cnt = (TextView) mHeaderView.findViewById(R.id.price_cnt);
		order_price_btn = (TextView) mHeaderView
				.findViewById(R.id.order_price_btn);

		content = (TextView) mHeaderView.findViewById(R.id.content);
		img_layout = (LinearLayout) mHeaderView.findViewById(R.id.img_layout);
		img_layout_0 = (LinearLayout) mHeaderView
				.findViewById(R.id.img_layout_0);
		img_layout_1 = (LinearLayout) mHeaderView
				.findViewById(R.id.img_layout_1);
		img_0 = (ImageView) mHeaderView.findViewById(R.id.img_0);
		img_1 = (ImageView) mHeaderView.findViewById(R.id.img_1);
		img_2 = (ImageView) mHeaderView.findViewById(R.id.img_2);
		img_3 = (ImageView) mHeaderView.findViewById(R.id.img_3);

		mListView = (ListView) findViewById(R.id.topic_detail_list);

		// The header is added here, before setAdapter runs in initView, which older list views
		// require.
		mListView.addHeaderView(mHeaderView);
		mHeaderView.setVisibility(View.GONE);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// Only the inner layout is hidden; onScroll and code 6002 switch it on or off according to
		// isDataEnd.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer text asks for the next page, but only while no page is
				// already loading.
				if (!isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}
		});

		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);

		// load the next page once the list rests at its last item
		mListView.setOnScrollListener(new OnScrollListener() {
			// Last-seen scroll position, kept by onScroll so onScrollStateChanged can tell whether
			// the list rests at its end.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: first visible 15 plus 7 visible gives 22, which equals a total of 22
				// (header, 20 rows, footer), so the bottom is reached and a page is requested.
				if (scrollState == SCROLL_STATE_IDLE && !isDataEnd
						&& lastItemCount == totalItemCount && !isLoadingFlag) {
					mHandler.sendEmptyMessage(1000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs on every scroll event, so the footer's visibility always follows isDataEnd.
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		adapter = new TopicDetailAdapter(this);

		// First step of the load sequence; the detail response continues it through code 2000.
		showLoadingView(false);
		getDataFromServer();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000: // load more comments
			isLoadingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			// The cursor is the createtime of the last loaded row, so this step relies on at least
			// one row being present.
			getMoreTopiccomments(""
					+ adapterData.get(adapterData.size() - 1).get("createtime"));
			break;
		case 2000: // topic detail loaded
			dismissLoadingView();
			mPullToRefreshLayout.setRefreshComplete();
			// Logged-in users first fetch their thumbs-up status, and code 5000 then builds the
			// header, so the button shows the right state; others go straight to the header and
			// first page.
			if (((GlobalVariable) getApplication()).isLogin()) {
				getThumbstatus();
			} else {
				initView();
				getTopiccomments();
			}
			break;
		case 2001:
			// A failed detail load only ends the spinners; the header and reply bar stay hidden.
			dismissLoadingView();
			mPullToRefreshLayout.setRefreshComplete();
			break;
		case 3000: // comment sent
			dismissLoadingView();
			comment_edit.setText("");
			hideSoftKeyboard();
			if (tipText != null) {
				mListView.removeFooterView(tipText);
			}
			// Both footers are taken off here because code 7000 reloads the first page, and 6000
			// adds the matching footer back.
			if (mFooterView != null) {
				mListView.removeFooterView(mFooterView);
			}
			mHandler.sendEmptyMessage(7000);
			// A sticky broadcast carrying the topic id and an empty "comment" extra lets other
			// screens refresh this topic, even ones that register after it is sent.
			Intent it = new Intent("topic_refresh_broadcast");
			it.putExtra("tid", dataBean.getTid());
			it.putExtra("comment", "");
			sendStickyBroadcast(it);
			break;
		case 3001:
			dismissLoadingView();
			break;
		case 4000: // thumbs-up toggled
			dismissLoadingView();

			Intent priseBroadcast = new Intent("topic_refresh_broadcast");
			priseBroadcast.putExtra("tid", dataBean.getTid());
			// The new state is the opposite of the local one, not read from the server: removing
			// sends "prise" -1, adding sends +1.
			if (prise_btn_status) {
				priseBroadcast.putExtra("prise", -1);
				prise_btn_status = false;
				prise_btn.setBackgroundResource(R.drawable.unprise_btn_selector);
				messageDialog.showDialogMessage("取消点赞");
			} else {
				priseBroadcast.putExtra("prise", 1);
				prise_btn_status = true;
				prise_btn.setBackgroundResource(R.drawable.prise_btn_selector);
				messageDialog.showDialogMessage("点赞成功");
			}
			sendStickyBroadcast(priseBroadcast);
			break;
		case 4001:
			dismissLoadingView();
			break;
		case 5000: // thumbs-up status loaded
			dismissLoadingView();
			// The status reply carries a Boolean in msg.obj; unboxing fails if that object is
			// null.
			prise_btn_status = (Boolean) msg.obj;
			initView();
			getTopiccomments();
			break;
		case 5001:
			dismissLoadingView();
			break;
		case 6000: // first page of comments loaded
			dismissLoadingView();

			// The first page may also come from a reset after sending a reply, so any paging lock
			// is released here.
			if (isLoadingFlag) {
				isLoadingFlag = false;
			}

			List<CommentDataBean> comments = (List<CommentDataBean>) msg.obj;
			if (comments == null) {
				comments = new ArrayList<CommentDataBean>();
			}
			// The first page replaces the rows wholesale. Example: 12 comments come back, 12 < 20,
			// so isDataEnd becomes true and no further page is requested.
			adapterData = getAdapterData(comments);
			if (adapterData.size() < LIMIT) {
				isDataEnd = true;
			}
			if (tipText != null) {
				mListView.removeFooterView(tipText);
			}
			if (mFooterView != null) {
				mListView.removeFooterView(mFooterView);
			}
			// With no comments the placeholder text is the footer; otherwise the paging footer is
			// attached.
			if (adapterData.size() == 0) {
				tipText = tipText();
				mListView.addFooterView(tipText);
			} else {
				mListView.addFooterView(mFooterView);
			}
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			// Scrolls back to the top so the header is in view after a fresh load.
			mListView.setSelection(0);
			break;
		case 6001:
			dismissLoadingView();

			if (isLoadingFlag) {
				isLoadingFlag = false;
			}
			break;
		// Further pages are appended to the existing rows, and the footer text and progress bar
		// are reset for the next request.
		case 6002: // further page of comments loaded
			List<CommentDataBean> moreComments = (List<CommentDataBean>) msg.obj;
			if (moreComments == null) {
				moreComments = new ArrayList<CommentDataBean>();
			}
			ArrayList<HashMap<String, Object>> moreData = getAdapterData(moreComments);
			adapterData.addAll(moreData);
			if (moreData.size() < LIMIT) {
				isDataEnd = true;
			}
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			if (isDataEnd) {
				mFooterViewLayout.setVisibility(View.GONE);
			} else {
				mFooterViewLayout.setVisibility(View.VISIBLE);
			}
			adapter.setData(adapterData);
			adapter.notifyDataSetChanged();
			break;
		// A failed further page restores the footer so the user can retry by tapping; isDataEnd is
		// left unchanged.
		case 6003:
			mFooterViewProgress.setVisibility(View.GONE);
			mFooterViewText.setEnabled(true);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
			isLoadingFlag = false;
			break;
		// Clears both paging flags before reloading, so paging can start again after a new reply.
		case 7000: // reload comments from the start
			isLoadingFlag = false;
			isDataEnd = false;
			getTopiccomments();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * The first page sends no "lasttime", so it starts from the newest end of the thread.
	 */
	private void getTopiccomments() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", dataBean.getTid());
		params.put("pageno", "" + LIMIT);
		APIs.getInstance(this).getTopicComments(mHandler, params);
	}

	/**
	 * Later pages add "lasttime" as the cursor; the result comes back through code 6002 or 6003.
	 */
	private void getMoreTopiccomments(String lasttime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", dataBean.getTid());
		params.put("lasttime", lasttime);
		params.put("pageno", "" + LIMIT);
		APIs.getInstance(this).getTopicComments(mHandler, params);
	}

	/**
	 * Builds the empty-thread footer with 10dp of top and bottom padding, converted to pixels with
	 * the app's stored density.
	 */
	private TextView tipText() {
		TextView textView = new TextView(this);
		textView.setText("还没人回帖？是时候代表美少女消除0回复了！");
		textView.setTextColor(getResources().getColor(R.color.pink_color2));
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(
				0,
				Util.dipTopx(10, ((GlobalVariable) getApplication())
						.getDensity()),
				0,
				Util.dipTopx(10, ((GlobalVariable) getApplication())
						.getDensity()));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		return textView;
	}

	/**
	 * Fills the header from dataBean and reveals it and the reply bar; it must run after the
	 * detail and, for logged-in users, the thumbs-up status have arrived.
	 */
	private void initView() {
		loadImage(dataBean.getAvatar(), user_avatar);

		user_name.setText(dataBean.getNick());

		Util.showUserType(user_position, dataBean.getIs_verify(), this);

		create_time.setText(Util.getCreateTime(dataBean.getCreatetime()));

		// The project block is always hidden on this screen.
		project_info_layout.setVisibility(View.GONE);
		// Empty content leaves the text view with whatever it already held.
		if (StringUtils.isNotEmpty(dataBean.getContent())) {
			content.setText(dataBean.getContent());
		}
		// Images are laid out two per row. One image hides img_1 and three hide img_3. A count
		// above four matches no case, so the rows keep their previous state.
		switch (dataBean.getCaseimgs().size()) {
		case 0:
			img_layout.setVisibility(View.GONE);
			break;
		case 1:
			img_layout.setVisibility(View.VISIBLE);
			img_layout_0.setVisibility(View.VISIBLE);
			img_layout_1.setVisibility(View.GONE);
			loadImage(dataBean.getCaseimgs().get(0), img_0);
			img_1.setVisibility(View.INVISIBLE);
			break;
		case 2:
			img_layout.setVisibility(View.VISIBLE);
			img_layout_0.setVisibility(View.VISIBLE);
			img_layout_1.setVisibility(View.GONE);
			loadImage(dataBean.getCaseimgs().get(0), img_0);
			loadImage(dataBean.getCaseimgs().get(1), img_1);
			break;
		case 3:
			img_layout.setVisibility(View.VISIBLE);
			img_layout_0.setVisibility(View.VISIBLE);
			img_layout_1.setVisibility(View.VISIBLE);
			loadImage(dataBean.getCaseimgs().get(0), img_0);
			loadImage(dataBean.getCaseimgs().get(1), img_1);
			loadImage(dataBean.getCaseimgs().get(2), img_2);
			img_3.setVisibility(View.INVISIBLE);
			break;
		case 4:
			img_layout.setVisibility(View.VISIBLE);
			img_layout_0.setVisibility(View.VISIBLE);
			img_layout_1.setVisibility(View.VISIBLE);
			loadImage(dataBean.getCaseimgs().get(0), img_0);
			loadImage(dataBean.getCaseimgs().get(1), img_1);
			loadImage(dataBean.getCaseimgs().get(2), img_2);
			loadImage(dataBean.getCaseimgs().get(3), img_3);
			break;
		default:
			break;
		}
		// Each image opens the picture browser with the URL at its own index; the click listeners
		// are set again on every refresh.
		img_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicDetailActivity.this,
						PicBrowerActivity.class);
				it.putExtra("img_url", dataBean.getCaseimgs().get(0));
				startActivity(it);
			}
		});
		img_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicDetailActivity.this,
						PicBrowerActivity.class);
				it.putExtra("img_url", dataBean.getCaseimgs().get(1));
				startActivity(it);
			}
		});
		img_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicDetailActivity.this,
						PicBrowerActivity.class);
				it.putExtra("img_url", dataBean.getCaseimgs().get(2));
				startActivity(it);
			}
		});
		img_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicDetailActivity.this,
						PicBrowerActivity.class);
				it.putExtra("img_url", dataBean.getCaseimgs().get(3));
				startActivity(it);
			}
		});
		if (prise_btn_status) {
			prise_btn.setBackgroundResource(R.drawable.prise_btn_selector);
		} else {
			prise_btn.setBackgroundResource(R.drawable.unprise_btn_selector);
		}
		// Recreating the row list here empties the comment list during a pull-to-refresh until the
		// new first page arrives.
		mHeaderView.setVisibility(View.VISIBLE);
		adapterData = new ArrayList<HashMap<String, Object>>();
		adapter.setData(adapterData);
		mListView.setAdapter(adapter);
		send_comment_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for the user's thumbs-up state for this topic; the reply arrives as code 5000 or 5001.
	 */
	private void getThumbstatus() {
		showLoadingView(false);

		Map<String, String> params = new HashMap<String, String>();
		String uid = ((GlobalVariable) getApplication()).getLoginData()
				.getUser_info().getUid();
		params.put("uid", uid);
		params.put("tid", tid);
		APIs.getInstance(this).getThumbstatus(mHandler, params);
	}

	private void getDataFromServer() {
		// The endpoint comes from the application object, and the URL is written to the log file
		// before the request is queued.
		String url = ((GlobalVariable) getApplication()).getGetTopicDetailAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		GsonRequest<TopicDetailDataBaseBean> gsonRequest = new GsonRequest<TopicDetailDataBaseBean>(
				this, Method.POST, url, TopicDetailDataBaseBean.class,
				new Listener<TopicDetailDataBaseBean>() {

					@Override
					public void onResponse(TopicDetailDataBaseBean baseBean) {
						// dataBean is stored before code 2000 is posted, because the handler's
						// next steps read it.
						dataBean = baseBean.getData();
						mHandler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	private void sendCommentToServer() {
		String url = ((GlobalVariable) getApplication())
				.getGetTopicCommentAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		// The uid comes from the login data, which the click handler checked before calling this
		// method.
		String uid = ((GlobalVariable) getApplication()).getLoginData()
				.getUser_info().getUid();
		params.put("uid", uid);
		params.put("tid", dataBean.getTid());
		// The comment was captured from the edit field in the click handler just before this call.
		params.put("content", comment);
		GsonRequest<CommentDataBaseBean> gsonRequest = new GsonRequest<CommentDataBaseBean>(
				this, Method.POST, url, CommentDataBaseBean.class,
				new Listener<CommentDataBaseBean>() {

					@Override
					public void onResponse(CommentDataBaseBean baseBean) {
						mHandler.sendEmptyMessage(3000);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	private void priseBtnToServer() {
		String url = ((GlobalVariable) getApplication())
				.getGetTopicThumbsupAPI();
		FileUtil.saveLog(url);
		Map<String, String> params = new HashMap<String, String>();
		String uid = ((GlobalVariable) getApplication()).getLoginData()
				.getUser_info().getUid();
		params.put("uid", uid);
		params.put("tid", tid);
		// The response body is not inspected; any successful reply counts as a toggle, and code
		// 4000 flips the local state.
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Method.POST, url, BaseJsonBean.class,
				new Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						mHandler.sendEmptyMessage(4000);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mHandler.sendEmptyMessage(4001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Copies five fields of each comment into a map keyed by field name; an empty list gives an
	 * empty result.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData(
			List<CommentDataBean> comments) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (CommentDataBean bean : comments) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("uid", bean.getUid());
			tempMap.put("avatar", bean.getAvatar());
			tempMap.put("nick", bean.getNick());
			tempMap.put("createtime", bean.getCreatetime());
			tempMap.put("content", bean.getContent());
			tempList.add(tempMap);
		}
		return tempList;
	}

	/**
	 * Called by the pull-to-refresh layout; the new detail passes through code 2000 again and
	 * rebuilds the header.
	 */
	@Override
	public void onRefreshStarted(View view) {
		getDataFromServer();
	}

	/**
	 * The image view is made visible only when its own drawable arrives, which undoes an earlier
	 * INVISIBLE for that view.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader()
				.loadDrawable(url, new ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

}
