/*
 * Renders the comment rows of a case detail screen from maps keyed by avatar, nick, createtime,
 * content, contentIsExpand, pcontent, isExpand, tid and tcid. Expand state is written back into
 * each row's map, so a rebuilt row keeps it. Tapping a row or a nested reply calls sendComment on
 * CaseDetailActivity when GlobalVariable reports a login, and otherwise starts LoginActivity.
 * Avatars load through the application's AsyncImageLoader.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ReplyCommentDataBean;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.CircularImageView;
import com.galratra.spreadbeauty.widget.MoreTextView;
import com.galratra.spreadbeauty.widget.ReplyCommentsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CaseDetailAdapter extends BaseAdapter {
	static class ViewHolder {
		private CircularImageView user_avatar;
		private TextView user_name;
		private TextView create_time;
		private MoreTextView content;
		private ReplyCommentsView replyCommentsView;
	}
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public CaseDetailAdapter(Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		final ViewHolder viewHolder;
		String contentStr = "";
		
		// A new holder and row are built on every call; the holder is not stored on the view.
		viewHolder = new ViewHolder();
		View view = mInflater.inflate(R.layout.case_detail_item, null);
		
		viewHolder.user_avatar = (CircularImageView) view.findViewById(R.id.user_avatar);
		viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
		viewHolder.create_time = (TextView) view.findViewById(R.id.create_time);
		viewHolder.content = (MoreTextView) view.findViewById(R.id.content);
		viewHolder.replyCommentsView = (ReplyCommentsView) view.findViewById(R.id.ll_layout_reply_comment);
		
		if(StringUtils.isNotEmpty(((String)item.get("avatar")))) {
			this.loadImage((String)item.get("avatar"), viewHolder.user_avatar);
		}else {
			viewHolder.user_avatar.setImageResource(R.drawable.default_user_avatar);
		}
		
		if(StringUtils.isNotEmpty(((String)item.get("nick")))) {
			viewHolder.user_name.setText((String)item.get("nick"));
		}else {
			viewHolder.user_name.setText("");
		}
		
		viewHolder.create_time.setText(Util.friendly_time((Long)item.get("createtime")));
		if(StringUtils.isNotEmpty(((String)item.get("content")))) {
			contentStr = (String)item.get("content");
		}
		// contentIsExpand is unboxed straight into the if, so every map needs that key set to a
		// Boolean; a missing key throws NullPointerException.
		if ((Boolean)item.get("contentIsExpand")) {
			viewHolder.content.setText(contentStr, MoreTextView.OPEN);
		} else {
			viewHolder.content.setText(contentStr, MoreTextView.CLOSE);
		}
		// Recording expansion in the map makes the next rebuild of this row pass OPEN instead of
		// CLOSE to setText.
		viewHolder.content.setOnExpandListener(new MoreTextView.ExpandListener() {
			@Override
			public void onExpand() {
				item.put("contentIsExpand", true);
			}
		});

		// pcontent holds the replies; null or empty hides the reply block. When replies exist,
		// isExpand is unboxed like contentIsExpand and must be present.
		final ArrayList<ReplyCommentDataBean> items = (ArrayList<ReplyCommentDataBean>)item.get("pcontent");
		if(items != null && items.size() != 0) {
			viewHolder.replyCommentsView.setVisibility(View.VISIBLE);
			viewHolder.replyCommentsView.addItems(items, ((Boolean)item.get("isExpand")));
			viewHolder.replyCommentsView.setOnItemClickListener(new ReplyCommentsView.ItemClickListener() {
				@Override
				public void onClick(int position, View v, int type) {
					// The hide view ("show all replies") was tapped.
					if (type == ReplyCommentsView.TYPE_HIDE_VIEW) {
						// The flag goes into the map first, then the items are re-added so the
						// block redraws expanded now and on later rebuilds.
						item.put("isExpand", true);
						viewHolder.replyCommentsView.addItems(items, ((Boolean)item.get("isExpand")));
					} else {
						if(context instanceof CaseDetailActivity) {
							// Any other type replies to the tapped reply: its tcid and nick go to
							// sendComment together with the parent comment's tid.
							if(((GlobalVariable)((CaseDetailActivity)context).getApplication()).isLogin()) {
								((CaseDetailActivity)context).sendComment((String)item.get("tid"), items.get(position).getTcid(), items.get(position).getNick());
							}else {
								Intent it = new Intent(context, LoginActivity.class);
								context.startActivity(it);
							}
						}
					}
				}
			});
		} else {
			viewHolder.replyCommentsView.setVisibility(View.GONE);
		}
		
		// A tap on the row itself replies to the top-level comment with its own tcid and nick;
		// outside CaseDetailActivity the tap does nothing.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(context instanceof CaseDetailActivity) {
					if(((GlobalVariable)((CaseDetailActivity)context).getApplication()).isLogin()) {
						((CaseDetailActivity)context).sendComment((String)item.get("tid"), (String)item.get("tcid"), (String)item.get("nick"));
					}else {
						Intent it = new Intent(context, LoginActivity.class);
						context.startActivity(it);
					}
				}
			}
		});
		
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return this.data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * context is cast to Activity here, so the adapter has to be built with an Activity; the
	 * callback makes the view visible before setting the drawable.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
        });
    }

}
