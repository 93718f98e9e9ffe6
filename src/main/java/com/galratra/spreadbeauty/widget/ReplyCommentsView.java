/*
 * Shows reply comments as stacked rows in a vertical LinearLayout and clears every child before
 * each rebuild. addItems either shows every reply, or, when collapsed with more than five replies,
 * shows the first and the last two with one hide row between them. addReplyView inflates and fills
 * each reply row. A click on a reply row or the hide row goes to the single registered
 * ItemClickListener, with a type constant that tells the two apart.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ReplyCommentDataBean;

import java.util.List;

public class ReplyCommentsView extends LinearLayout {
	/**
	 * Type codes passed to ItemClickListener.onClick so one listener can tell a reply row from the
	 * hide row.
	 */
	public static final int TYPE_REPLY_VIEW = 1;
	public static final int TYPE_HIDE_VIEW = 2;

	private boolean isExpand = false;

	private ItemClickListener listener;
	private Context mContext;
	private int width;

	public ReplyCommentsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ReplyCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		this.setOrientation(VERTICAL);
	}

	private void showAllItems(List<ReplyCommentDataBean> items) {
		removeAllViews();
		if (items != null && items.size() > 0) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				final ReplyCommentDataBean item = items.get(i);
				final int position = i;
				addReplyView(item, position, len);
			}
		}
	}

	/**
	 * Existing rows are always removed first, so each call replaces the content. Collapsed with 7
	 * items: index 0 is added, index 1 becomes the hide row, indexes 2 to 4 are skipped, and
	 * indexes 5 and 6 are added, which gives four rows. With 5 items or fewer, every item is
	 * added.
	 */
	public void addItems(List<ReplyCommentDataBean> items, boolean isExpand) {
		if (isExpand) {
			showAllItems(items);
		} else {
			removeAllViews();
			if (items != null && items.size() > 0) {
				boolean showHide = false;
				int len = items.size();
				if (len > 5) {
					showHide = true;
				}
				for (int i = 0; i < len; i++) {
					final ReplyCommentDataBean item = items.get(i);

					final int position = i;

					// With many replies only the first and the last two are shown; a hide view stands for the rest
					if (showHide) {
						if (i == 0 || i == len - 1 || i == len - 2) {
							addReplyView(item, position, len);
						} else if (i == 1) {
							addHideView(position);
						}
					} else {
						addReplyView(item, position, len);
					}
				}
			}
		}

	}

	private void addHideView(final int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_replycomments_hide_layout, null);

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(position, v, TYPE_HIDE_VIEW);
				}
			}
		});
		this.addView(v);

	}

	/**
	 * The divider is hidden only on the last list index, which is the final row in both modes. The
	 * expand listener writes into the bean, so a reply the user opened stays open when addItems
	 * rebuilds from the same list.
	 */
	private void addReplyView(final ReplyCommentDataBean item, final int position, int len) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_replycomments_layout, null);
		View v_replycomments_line = v.findViewById(R.id.v_replycomments_line);
		if (position + 1 == len) {
			v_replycomments_line.setVisibility(View.INVISIBLE);
		}
		TextView username = (TextView) v.findViewById(R.id.tv_reply_user_name);
		username.setText(item.getNick());
		MoreTextView replycomment = (MoreTextView) v.findViewById(R.id.tv_reply_comment);
		if (item.isExpand()) {
			replycomment.setText(item.getContent(), 1);
		} else {
			replycomment.setText(item.getContent(), 0);
		}
		replycomment.setOnExpandListener(new MoreTextView.ExpandListener() {
			@Override
			public void onExpand() {
				item.setIsExpand(true);// 将更新项标记
			}
		});
		TextView floornum = (TextView) v.findViewById(R.id.tv_floor_num);
		floornum.setText("" + item.getLevel());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(position, v, TYPE_REPLY_VIEW);
				}
			}
		});
		this.addView(v);
	}


	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}


	/**
	 * For reply rows, position is the item's list index; for the hide row it is always 1.
	 */
	public interface ItemClickListener {
		/**
		 * @param position
		 * @param type     点击的位置 1-回复list 2-展示全部的HideView
		 */
		public void onClick(int position, View v, int type);
	}
}
