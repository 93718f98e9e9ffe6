package com.galratra.spreadbeauty.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CommentDataBean;
import com.galratra.spreadbeauty.bean.ReplyCommentDataBean;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.CircularImageView;
import com.galratra.spreadbeauty.widget.MoreTextView;
import com.galratra.spreadbeauty.widget.ReplyCommentsView1;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, because loadImage casts it to reach the application's image loader;
	 * click handlers also need it to be a MessageCommentActivity to do anything.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference: setData swaps in the caller's list, and the fragment appends later pages
	 * to the list returned by getData, then calls notifyDataSetChanged.
	 */
	private ArrayList<CommentDataBean> data = new ArrayList<CommentDataBean>();
	/**
	 * Stays 0 until setData is called; any other value besides 0 and 1 leaves the nickname labels
	 * at their layout defaults with no nickname click handler.
	 */
	private int mStatus;// 0代表回复我的 1代表我的回复
	
	public CommentAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the listeners below can read it and flip its expand flags, which later getView
		// calls read back.
		final CommentDataBean item = data.get(position);
		final ViewHolder viewHolder = new ViewHolder();
		
		// A new row is inflated on every call and convertView is not used, so the holder and
		// listeners belong only to this row.
		View view = mInflater.inflate(R.layout.item_message_comment, null);
		viewHolder.user_avatar = (CircularImageView) view
				.findViewById(R.id.user_avatar);
		viewHolder.tv_nick_left = (TextView) view.findViewById(R.id.tv_nick_left);
		viewHolder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
		viewHolder.tv_nick_right = (TextView) view.findViewById(R.id.tv_nick_right);
		viewHolder.create_time = (TextView) view
				.findViewById(R.id.create_time);
		viewHolder.content = (MoreTextView) view
				.findViewById(R.id.content);
		viewHolder.replyCommentsView = (ReplyCommentsView1) view
				.findViewById(R.id.ll_layout_reply_comment);
		viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		//原文
		if (TextUtils.isEmpty(item.getTitle())) {
			viewHolder.tv_title.setText("原文：");
		} else {
			viewHolder.tv_title.setText("原文：" + item.getTitle());
		}
		// Opens the original post: the item's tid and its type, sent under "isfirst", are passed
		// to CaseDetailActivity.
		viewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (context instanceof MessageCommentActivity) {
					Intent intent = new Intent(context, CaseDetailActivity.class);
					intent.putExtra("tid", item.getTid());
					intent.putExtra("isfirst", item.getType());
					context.startActivity(intent);
				}
			}
		});
		
		//头像
		if (TextUtils.isEmpty(item.getMyavatar())) {
			// With no own avatar the default image is set first; in mode 0 the branch below then
			// overwrites it with the other user's avatar or the default.
			viewHolder.user_avatar.setImageResource(R.drawable.default_user_avatar);
		} else if (mStatus != 0) {
			loadImage(item.getMyavatar(), viewHolder.user_avatar);
		}
		// mStatus 0 shows the other user's avatar; my avatar is loaded above only for the other
		// mode, so two loads never race for this view.
		if (mStatus == 0 ) {//回复我的
			if (TextUtils.isEmpty(item.getOtheravatar())) {
				viewHolder.user_avatar.setImageResource(R.drawable.default_user_avatar);
			} else {
				loadImage(item.getOtheravatar(), viewHolder.user_avatar);
			}
			//昵称
			String nick = "";
			if (TextUtils.isEmpty(item.getOthernick())) {
				nick = "";
			} else {
				nick = item.getOthernick();
			}
			//0代表回复我的主帖 1回复我的评论
			if (item.getShowtype() == 0 ) {
				viewHolder.tv_nick_right.setText("回复了我");
				// Only the "replied to me" label caps the nickname width, using a dimension
				// resource; the "replied to my comment" case keeps the layout's width.
				viewHolder.tv_nick.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.comment_adapter_nick_max_width));
			} else{
				viewHolder.tv_nick_right.setText("回复了我的评论");
			}
			viewHolder.tv_nick.setText(nick);
			
			viewHolder.tv_nick_left.setVisibility(View.GONE);
			viewHolder.tv_nick_right.setVisibility(View.VISIBLE);
			viewHolder.tv_nick.setVisibility(View.VISIBLE);
		} else if (mStatus == 1){//我回复的
			if (TextUtils.isEmpty(item.getMyavatar())) {
				viewHolder.user_avatar.setImageResource(R.drawable.default_user_avatar);
			} else {
				loadImage(item.getMyavatar(), viewHolder.user_avatar);
			}
			//昵称
			String nick = "";
			if (TextUtils.isEmpty(item.getOthernick())) {
				nick = "";
			} else {
				nick = item.getOthernick();
			}
			// No other nickname means a plain comment of mine: the left label shows "我" if my
			// nickname is non-empty, otherwise nothing, and the centre and right labels are
			// hidden.
			if (TextUtils.isEmpty(nick)) {
				String leftNick = "";
				if (TextUtils.isEmpty(item.getMynick())) {
					leftNick = "";
				} else {
					leftNick = "我";
				}
				viewHolder.tv_nick_left.setText(leftNick);
				viewHolder.tv_nick_left.setVisibility(View.VISIBLE);
				viewHolder.tv_nick.setVisibility(View.GONE);
				viewHolder.tv_nick_right.setVisibility(View.GONE);
			} else{
				viewHolder.tv_nick_left.setText("我回复了");
				viewHolder.tv_nick.setText(nick);
				viewHolder.tv_nick_right.setText("的评论");
				viewHolder.tv_nick_left.setVisibility(View.VISIBLE);
				viewHolder.tv_nick.setVisibility(View.VISIBLE);
				viewHolder.tv_nick_right.setVisibility(View.VISIBLE);
			}
			// Read after the branches above, so the click handler sees whether the left label is
			// the lone "我" or the "我回复了" prefix.
			final String leftNickText = viewHolder.tv_nick_left.getText().toString();
			
			//点击回复
			viewHolder.tv_nick_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (context instanceof MessageCommentActivity) {
						if (((GlobalVariable) ((MessageCommentActivity) context).getApplication()).isLogin() == false) {
							//需要登录
							Intent it = new Intent(context, LoginActivity.class);
							context.startActivity(it);
						} else {							
							// Only the lone "我" label sends a reply, with empty comment id and
							// nickname; the "我回复了" prefix does nothing when clicked.
							if (mStatus == 1 && leftNickText.equals("我")) {//我回复的
								((MessageCommentActivity) context).sendComment(item.getUid(),item.getTid(),"","",mStatus);
							}
						}
					}
				}
			});

		}
		//评论时间
		viewHolder.create_time.setText(Util.friendly_time(item.getCreatetime()));
		
		//主帖内容
		String contentStr = "";
		// A null or empty content string becomes "", so setText never receives null.
		if(StringUtils.isNotEmpty(item.getContent())){
			contentStr = item.getContent();
		}
		// The second argument picks expanded (1) or collapsed (0); the flag is set by the onExpand
		// listener below and survives row rebuilds.
		if(item.isContentIsExpand()){
			viewHolder.content.setText(contentStr, 1);
		}else{
			viewHolder.content.setText(contentStr, 0);
		}
		//点击回复
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof MessageCommentActivity) {
					if (((GlobalVariable) ((MessageCommentActivity) context).getApplication()).isLogin() == false) {
						//需要登录
						Intent it = new Intent(context, LoginActivity.class);
						context.startActivity(it);
					} else {			
						// Both modes reply to the row's own comment id; mode 0 addresses the other
						// user's nickname, mode 1 my nickname.
						if (mStatus == 0) {//回复我的
							((MessageCommentActivity) context).sendComment(item.getUid(),item.getTid(),item.getTcid(),item.getOthernick(),mStatus);
						} else if (mStatus == 1) {//我回复的
							((MessageCommentActivity) context).sendComment(item.getUid(),item.getTid(),item.getTcid(),item.getMynick(),mStatus);
						}
					}
				}
			}
		});

		//内容展开
		viewHolder.content.setOnExpandListener(new MoreTextView.ExpandListener() {
			
			@Override
			public void onExpand() {
				item.setContentIsExpand(true);
			}
		});
		
		//回复评论
		final ArrayList<ReplyCommentDataBean> items = item.getPcontent();
		// A null or empty reply list hides the nested view instead of showing an empty block.
		if ((items == null) || (items.size() == 0)) {
			viewHolder.replyCommentsView.setVisibility(View.GONE);
		} else {
			viewHolder.replyCommentsView.setVisibility(View.VISIBLE);
			// The bean's flag decides whether the full reply list or a collapsed one with a hide
			// view is drawn.
			viewHolder.replyCommentsView.addItems(items, item.isExpand());
			//点击回复
			viewHolder.replyCommentsView
					.setOnItemClickListener(new ReplyCommentsView1.ItemClickListener() {

						@Override
						public void onClick(int position, View v, int type) {
							// The hide view is "view all". It marks the bean expanded and refills the
							// same view with the full list.
							if (type == ReplyCommentsView1.TYPE_HIDE_VIEW) {// 点击查看全部
								item.setIsExpand(true);
								viewHolder.replyCommentsView.addItems(items,
										item.isExpand());
							} else {
								// Tapping one nested reply answers that reply: its own tcid and
								// nick replace the row's, while uid and tid still come from the
								// row.
								if (context instanceof MessageCommentActivity) {
									if (((GlobalVariable) ((MessageCommentActivity) context).getApplication()).isLogin() == false) {
										//需要登录
										Intent it = new Intent(context, LoginActivity.class);
										context.startActivity(it);
									} else {										
										((MessageCommentActivity) context)
										.sendComment(item.getUid(),item.getTid(),items.get(position).getTcid(),items.get(position).getNick(),mStatus);
									}
								}
							}
						}
					});
		}
		return view;
	}

	public ArrayList<CommentDataBean> getData() {
		return data;
	}

	/**
	 * The fragment passes 0 for the "other" list and 1 for the "my" list; the status applies to
	 * every row drawn afterwards.
	 */
	public void setData(ArrayList<CommentDataBean> data,int status) {
		this.data = data;
		mStatus = status;
	}

	static class ViewHolder {
		private CircularImageView user_avatar;
		private TextView tv_nick,tv_nick_left,tv_nick_right;
		private TextView create_time;
		private MoreTextView content;
		private ReplyCommentsView1 replyCommentsView;
		private TextView tv_title;
	}

	/**
	 * The callback makes the view visible and sets the loaded drawable on the exact ImageView
	 * passed in.
	 */
	private void loadImage(String url, final ImageView imageView){
		((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

}
