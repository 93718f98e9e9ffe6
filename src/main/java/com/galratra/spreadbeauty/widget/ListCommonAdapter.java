/*
 * Backs a list of feed rows held as string-keyed maps and turns each row into one of five row
 * kinds. Four of them share the case-and-topic layout, and one shows an advertisement. setData
 * swaps in the caller's list and refreshes. getItemViewType reads objtype and isfirst to pick the
 * row kind, and getView uses that kind both to build or reuse a cached holder and to bind the
 * row's fields. Images go through loadImage, which hands URLs to the application's loader and
 * drops results that arrive after the row view was reused, while clicks open the case detail
 * screen, or for ads the activity list, the login screen or an in-app web view.
 */
package com.galratra.spreadbeauty.widget;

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
import com.galratra.spreadbeauty.index.ActivityListActivity;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ListCommonAdapter extends BaseAdapter {
	/**
	 * Used to start screens and to reach the application object. The ad click casts its
	 * application context to GlobalVariable to check login and read the version code.
	 */
	private Context context;

	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so getCount and getView work before setData is called. After
	 * setData it is the caller's own list, not a copy.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	public ListCommonAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument is ignored and the current rows stay. The list is kept by reference, so
	 * later changes the caller makes to it show up only after another notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		if (data != null) {
			mData = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live backing list, so callers that change it must notify the adapter themselves.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		// A position at or past the end gives null instead of throwing, but a negative position
		// still throws from the list.
		return mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 4, since the list view keeps a
		// separate recycle pool for each type.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row must carry an Integer objtype, and also an Integer isfirst unless objtype is
		// 3, 4 or 5; a missing key fails on unboxing.
		HashMap<String, Object> item = getItem(position);
		int type = 0;
		// objtype 3, 4 and 5 all map to the ad row, type 2; for example, objtype 4 gives 2.
		if ((Integer) item.get("objtype") == 3 || (Integer) item.get("objtype") == 4 || (Integer) item.get("objtype") == 5) {
			type = 2;
		} else {
			if ((Integer) item.get("objtype") == 1) {
				// For objtype 1, isfirst 1 gives type 3 and any other isfirst gives type 4, the
				// two kinds that hide user info.
				int isfirst = (Integer) item.get("isfirst");
				if (isfirst == 1) {
					type = 3;
				} else {
					type = 4;
				}
			} else {
				// Any other objtype uses isfirst itself as the type: objtype 2 with isfirst 1
				// gives type 1, and with isfirst 0 gives type 0. The value must lie in 0 to 4,
				// because anything else reaches the default branch of getView's build switch,
				// which returns null.
				type = (Integer) item.get("isfirst");
			}
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads the list directly, so the position must be in range. The type comes from the same
		// row, so the holder kind and the fields bound below agree.
		final HashMap<String, Object> item = mData.get(position);
		final int type = getItemViewType(position);
		// Only the holder for this row's type gets filled; the other four stay null and the
		// binding switch never touches them.
		TopicViewHolder topic = null;
		CaseViewHolder caseHolder = null;
		CaseViewHolderNoMyInfo caseNoUserInfoHolder = null;
		TopicViewHolderNoMyInfo topicNoUserInfoHolder = null;
		AdViewHolder ad = null;

		// A fresh view is inflated and its child lookups cached in a holder stored as the tag, so
		// later binds skip findViewById. The list view hands back a recycled view only for the
		// same type, which is what lets the tag casts in the else branch match.
		if (convertView == null) {
			switch (type) {
			case 0:// 话题item
				// Types 0, 1, 3 and 4 all inflate this one layout and differ only in which parts
				// are bound or hidden.
				convertView = mInflater.inflate(R.layout.item_case_and_topic, null);
				topic = new TopicViewHolder();
				topic.layout_region = convertView.findViewById(R.id.layout_region);
				topic.tv_item_daren_region = (TextView) convertView.findViewById(R.id.tv_item_daren_region);

				topic.reply_img = (ImageView) convertView.findViewById(R.id.reply_img);
				topic.prise_img = (ImageView) convertView.findViewById(R.id.prise_img);
				topic.created_time = (TextView) convertView.findViewById(R.id.created_time);
				topic.project_position = (TextView) convertView.findViewById(R.id.project_position);
				topic.content = (TextView) convertView.findViewById(R.id.content);

				topic.project_img_layout = convertView.findViewById(R.id.project_img_layout);
				topic.project_img0 = (ImageView) convertView.findViewById(R.id.project_img0);
				topic.project_img1 = (ImageView) convertView.findViewById(R.id.project_img1);

				topic.user_avatar = (CircularImageView) convertView.findViewById(R.id.user_avatar);
				topic.user_name = (TextView) convertView.findViewById(R.id.user_name);
				topic.user_position = (TextView) convertView.findViewById(R.id.user_position);
				topic.reply_cnt = (TextView) convertView.findViewById(R.id.reply_cnt);
				topic.prise_cnt = (TextView) convertView.findViewById(R.id.prise_cnt);
				convertView.setTag(topic);
				break;
			case 1:// 案例item
				convertView = mInflater.inflate(R.layout.item_case_and_topic, null);
				caseHolder = new CaseViewHolder();
				caseHolder.layout_region = convertView.findViewById(R.id.layout_region);
				caseHolder.tv_item_daren_region = (TextView) convertView.findViewById(R.id.tv_item_daren_region);

				caseHolder.reply_img = (ImageView) convertView.findViewById(R.id.reply_img);
				caseHolder.prise_img = (ImageView) convertView.findViewById(R.id.prise_img);
				caseHolder.created_time = (TextView) convertView.findViewById(R.id.created_time);
				caseHolder.project_position = (TextView) convertView.findViewById(R.id.project_position);
				caseHolder.content = (TextView) convertView.findViewById(R.id.content);

				caseHolder.project_img_layout = convertView.findViewById(R.id.project_img_layout);
				caseHolder.project_img0 = (ImageView) convertView.findViewById(R.id.project_img0);
				caseHolder.project_img1 = (ImageView) convertView.findViewById(R.id.project_img1);

				caseHolder.user_avatar = (CircularImageView) convertView.findViewById(R.id.user_avatar);
				caseHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				caseHolder.user_position = (TextView) convertView.findViewById(R.id.user_position);
				caseHolder.reply_cnt = (TextView) convertView.findViewById(R.id.reply_cnt);
				caseHolder.prise_cnt = (TextView) convertView.findViewById(R.id.prise_cnt);
				convertView.setTag(caseHolder);
				break;
			case 2:// 广告item
				// The ad row has its own layout; its title field is bound to the view with id
				// tv_description.
				convertView = mInflater.inflate(R.layout.item_ad, null);
				ad = new AdViewHolder();
				ad.iv_item_ad = (ImageView) convertView.findViewById(R.id.iv_item_ad);
				ad.tv_title = (TextView) convertView.findViewById(R.id.tv_description);
				convertView.setTag(ad);
				break;
			case 3:// 不显示用户信息的案例item
				convertView = mInflater.inflate(R.layout.item_case_and_topic, null);
				caseNoUserInfoHolder = new CaseViewHolderNoMyInfo();

				// These holders look up layout_userinfo instead of the region views, since types 3
				// and 4 hide the user block rather than fill it.
				caseNoUserInfoHolder.layout_userinfo = convertView.findViewById(R.id.layout_userinfo);
				caseNoUserInfoHolder.reply_img = (ImageView) convertView.findViewById(R.id.reply_img);
				caseNoUserInfoHolder.prise_img = (ImageView) convertView.findViewById(R.id.prise_img);
				caseNoUserInfoHolder.created_time = (TextView) convertView.findViewById(R.id.created_time);

				caseNoUserInfoHolder.project_position = (TextView) convertView.findViewById(R.id.project_position);
				caseNoUserInfoHolder.content = (TextView) convertView.findViewById(R.id.content);

				caseNoUserInfoHolder.project_img_layout = convertView.findViewById(R.id.project_img_layout);
				caseNoUserInfoHolder.project_img0 = (ImageView) convertView.findViewById(R.id.project_img0);
				caseNoUserInfoHolder.project_img1 = (ImageView) convertView.findViewById(R.id.project_img1);

				caseNoUserInfoHolder.user_avatar = (CircularImageView) convertView.findViewById(R.id.user_avatar);
				caseNoUserInfoHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				caseNoUserInfoHolder.user_position = (TextView) convertView.findViewById(R.id.user_position);
				caseNoUserInfoHolder.reply_cnt = (TextView) convertView.findViewById(R.id.reply_cnt);
				caseNoUserInfoHolder.prise_cnt = (TextView) convertView.findViewById(R.id.prise_cnt);
				convertView.setTag(caseNoUserInfoHolder);
				break;
			case 4:// 不显示用户信息的话题item
				convertView = mInflater.inflate(R.layout.item_case_and_topic, null);
				topicNoUserInfoHolder = new TopicViewHolderNoMyInfo();

				topicNoUserInfoHolder.layout_userinfo = convertView.findViewById(R.id.layout_userinfo);
				topicNoUserInfoHolder.reply_img = (ImageView) convertView.findViewById(R.id.reply_img);
				topicNoUserInfoHolder.prise_img = (ImageView) convertView.findViewById(R.id.prise_img);
				topicNoUserInfoHolder.created_time = (TextView) convertView.findViewById(R.id.created_time);

				topicNoUserInfoHolder.project_position = (TextView) convertView.findViewById(R.id.project_position);
				topicNoUserInfoHolder.content = (TextView) convertView.findViewById(R.id.content);

				topicNoUserInfoHolder.project_img_layout = convertView.findViewById(R.id.project_img_layout);
				topicNoUserInfoHolder.project_img0 = (ImageView) convertView.findViewById(R.id.project_img0);
				topicNoUserInfoHolder.project_img1 = (ImageView) convertView.findViewById(R.id.project_img1);

				topicNoUserInfoHolder.user_avatar = (CircularImageView) convertView.findViewById(R.id.user_avatar);
				topicNoUserInfoHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				topicNoUserInfoHolder.user_position = (TextView) convertView.findViewById(R.id.user_position);
				topicNoUserInfoHolder.reply_cnt = (TextView) convertView.findViewById(R.id.reply_cnt);
				topicNoUserInfoHolder.prise_cnt = (TextView) convertView.findViewById(R.id.prise_cnt);
				convertView.setTag(topicNoUserInfoHolder);
				break;
			default:
				return null;
			}
		} else {
			switch (type) {
			case 0:
				topic = (TopicViewHolder) convertView.getTag();
				break;
			case 1:
				caseHolder = (CaseViewHolder) convertView.getTag();
				break;
			case 2:// 广告
				ad = (AdViewHolder) convertView.getTag();
				break;
			case 3:
				caseNoUserInfoHolder = (CaseViewHolderNoMyInfo) convertView.getTag();
				break;
			case 4:
				topicNoUserInfoHolder = (TopicViewHolderNoMyInfo) convertView.getTag();
				break;
			}
		}

		// Every field is set on each bind, in both branches of each condition, because a recycled
		// view still shows the previous row's values.
		switch (type) {
		case 0:
			// The region text is pname, a space, then cname, shown only when both are non-empty.
			// Otherwise the block is made INVISIBLE and keeps its space in the row.
			if (StringUtils.isNotEmpty((String) item.get("pname")) && StringUtils.isNotEmpty((String) item.get("cname"))) {
				topic.layout_region.setVisibility(View.VISIBLE);
				topic.tv_item_daren_region.setText((String) item.get("pname") + " " + (String) item.get("cname"));
			} else {
				topic.layout_region.setVisibility(View.INVISIBLE);
			}

			// createtime must be a Long; Util.friendly_time turns it into the shown text.
			topic.created_time.setText(Util.friendly_time((Long) item.get("createtime")));
			// An empty or null pnames hides the label with GONE so the row closes up. Otherwise
			// Util.ShowNameStyle formats it.
			if (TextUtils.isEmpty((String) item.get("pnames"))) {
				topic.project_position.setVisibility(View.GONE);
			} else {
				topic.project_position.setVisibility(View.VISIBLE);
				topic.project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
			}

			if (StringUtils.isNotEmpty((String) item.get("content"))) {
				topic.content.setVisibility(View.VISIBLE);
				topic.content.setText((String) item.get("content"));
			} else {
				topic.content.setVisibility(View.GONE);
			}

			// img_size 0 hides the whole image strip. For other sizes, the enabled state,
			// placeholder and visibility are reset first, because a reused view may carry a
			// disabled white second slot from a one-image row, and because loadImage checks
			// against the drawable set here.
			if ((Integer) item.get("img_size") == 0) {
				topic.project_img_layout.setVisibility(View.GONE);
			} else {
				topic.project_img_layout.setVisibility(View.VISIBLE);
				topic.project_img0.setEnabled(true);
				topic.project_img1.setEnabled(true);
				topic.project_img0.setImageResource(R.drawable.default_img);
				topic.project_img1.setImageResource(R.drawable.default_img);
				topic.project_img0.setVisibility(View.VISIBLE);
				topic.project_img1.setVisibility(View.VISIBLE);
				switch ((Integer) item.get("img_size")) {
				// With one image, the second slot is blanked with the white color and disabled so
				// it stays as an empty gap.
				case 1:
					loadImage((String) item.get("item_img0"), topic.project_img0);
					topic.project_img1.setImageResource(R.color.white_color);
					topic.project_img1.setEnabled(false);
					break;

				case 2:
					loadImage((String) item.get("item_img0"), topic.project_img0);
					loadImage((String) item.get("item_img1"), topic.project_img1);
					break;
				// Three or more images still show only the first two, the same as two.
				default:
					loadImage((String) item.get("item_img0"), topic.project_img0);
					loadImage((String) item.get("item_img1"), topic.project_img1);
					break;
				}
			}

			// The default avatar is set first, so an empty avatar URL leaves it in place and a
			// recycled view never keeps the previous row's avatar. It is also the placeholder that
			// loadImage compares against.
			topic.user_avatar.setImageResource(R.drawable.default_user_avatar);
			if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
				loadImage((String) item.get("avatar"), topic.user_avatar);
			}

			if (StringUtils.isNotEmpty((String) item.get("nick"))) {
				topic.user_name.setText((String) item.get("nick"));
			} else {
				topic.user_name.setText("");
			}

			// is_verify must be an Integer; Util.showUserType fills the position label from it.
			Util.showUserType(topic.user_position, (Integer) item.get("is_verify"), context);

			// A zero count shows as empty text, while commentcount 12 shows "12". The key must
			// hold an Integer.
			if ((Integer) item.get("commentcount") != 0) {
				topic.reply_cnt.setText("" + item.get("commentcount"));
			} else {
				topic.reply_cnt.setText("");
			}
			if ((Integer) item.get("thumbsupcount") != 0) {
				topic.prise_cnt.setText("" + item.get("thumbsupcount"));
			} else {
				topic.prise_cnt.setText("");
			}
			// A new listener is set on every bind, so the closure captures this row's map rather
			// than the one the recycled view showed before. The click does nothing when tid is
			// empty, and isfirst is sent along as an int.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && !TextUtils.isEmpty((String) item.get("tid"))) {
						Intent it = new Intent(context, CaseDetailActivity.class);
						it.putExtra("tid", (String) item.get("tid"));
						it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
						context.startActivity(it);
					}
				}
			});
			break;

		// Binds the same fields in the same way as type 0, here against a CaseViewHolder.
		case 1:
			if (StringUtils.isNotEmpty((String) item.get("pname")) && StringUtils.isNotEmpty((String) item.get("cname"))) {
				caseHolder.layout_region.setVisibility(View.VISIBLE);
				caseHolder.tv_item_daren_region.setText((String) item.get("pname") + " " + (String) item.get("cname"));
			} else {
				caseHolder.layout_region.setVisibility(View.INVISIBLE);
			}

			caseHolder.created_time.setText(Util.friendly_time((Long) item.get("createtime")));

			if (TextUtils.isEmpty((String) item.get("pnames"))) {
				caseHolder.project_position.setVisibility(View.GONE);
			} else {
				caseHolder.project_position.setVisibility(View.VISIBLE);
				caseHolder.project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
			}

			if (StringUtils.isNotEmpty((String) item.get("content"))) {
				caseHolder.content.setVisibility(View.VISIBLE);
				caseHolder.content.setText((String) item.get("content"));
			} else {
				caseHolder.content.setVisibility(View.GONE);
			}

			if ((Integer) item.get("img_size") == 0) {
				caseHolder.project_img_layout.setVisibility(View.GONE);
			} else {
				caseHolder.project_img_layout.setVisibility(View.VISIBLE);
				caseHolder.project_img0.setEnabled(true);
				caseHolder.project_img1.setEnabled(true);
				caseHolder.project_img0.setImageResource(R.drawable.default_img);
				caseHolder.project_img1.setImageResource(R.drawable.default_img);
				caseHolder.project_img0.setVisibility(View.VISIBLE);
				caseHolder.project_img1.setVisibility(View.VISIBLE);
				switch ((Integer) item.get("img_size")) {
				case 1:
					loadImage((String) item.get("item_img0"), caseHolder.project_img0);
					caseHolder.project_img1.setImageResource(R.color.white_color);
					caseHolder.project_img1.setEnabled(false);
					break;

				case 2:
					loadImage((String) item.get("item_img0"), caseHolder.project_img0);
					loadImage((String) item.get("item_img1"), caseHolder.project_img1);
					break;
				default:
					loadImage((String) item.get("item_img0"), caseHolder.project_img0);
					loadImage((String) item.get("item_img1"), caseHolder.project_img1);
					break;
				}
			}

			caseHolder.user_avatar.setImageResource(R.drawable.default_user_avatar);
			if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
				loadImage((String) item.get("avatar"), caseHolder.user_avatar);
			}

			if (StringUtils.isNotEmpty((String) item.get("nick"))) {
				caseHolder.user_name.setText((String) item.get("nick"));
			} else {
				caseHolder.user_name.setText("");
			}

			Util.showUserType(caseHolder.user_position, (Integer) item.get("is_verify"), context);

			if ((Integer) item.get("commentcount") != 0) {
				caseHolder.reply_cnt.setText("" + item.get("commentcount"));
			} else {
				caseHolder.reply_cnt.setText("");
			}
			if ((Integer) item.get("thumbsupcount") != 0) {
				caseHolder.prise_cnt.setText("" + item.get("thumbsupcount"));
			} else {
				caseHolder.prise_cnt.setText("");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && !TextUtils.isEmpty((String) item.get("tid"))) {
						Intent it = new Intent(context, CaseDetailActivity.class);
						it.putExtra("tid", (String) item.get("tid"));
						it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
						context.startActivity(it);
					}
				}
			});
			break;
		case 2:// 广告
			// The large default image stays when adurl is empty. It is also the placeholder that
			// loadImage checks a late result against.
			ad.iv_item_ad.setImageResource(R.drawable.default_img_large);
			if (StringUtils.isNotEmpty((String) item.get("adurl"))) {
				loadImage((String) item.get("adurl"), ad.iv_item_ad);
			}
			if (StringUtils.isNotEmpty((String) item.get("description"))) {
				ad.tv_title.setText((String) item.get("description"));
			} else {
				ad.tv_title.setText("");
			}
			// Ad clicks do nothing when redirecturl is empty.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && StringUtils.isNotEmpty((String) item.get("redirecturl"))) {
						String[] str_redirecturl = ((String) item.get("redirecturl")).split("://");
						// 如果是点击的activity，进入活动列表页，不跳转到指定的活动详情
						if ("activity".equals(str_redirecturl[0])) {
							// Login state is read from the application object, and a user who is
							// not logged in is sent to LoginActivity instead.
							if (((GlobalVariable) context.getApplicationContext()).isLogin()) {
								Intent it = new Intent(context, ActivityListActivity.class);
								context.startActivity(it);
							} else {
								Intent it = new Intent(context, LoginActivity.class);
								context.startActivity(it);
							}
						} else {
							Intent it = new Intent(context, HomeWebView.class);
							// The full redirecturl, not the split part, is passed on with version
							// parameters built from the application's version code.
							String url = Util.addUrlVersionParams((String) item.get("redirecturl"), ((GlobalVariable) context.getApplicationContext()).getVersionCode());
							it.putExtra("url", url);
							context.startActivity(it);
						}
					}
				}
			});
			break;
		case 3:// 不显示用户信息的案例
			// Types 3 and 4 hide the user block and skip region, avatar, name and verify binding;
			// the rest matches type 0, including the click to CaseDetailActivity.
			caseNoUserInfoHolder.layout_userinfo.setVisibility(View.GONE);
			caseNoUserInfoHolder.created_time.setText(Util.friendly_time((Long) item.get("createtime")));
			if (TextUtils.isEmpty((String) item.get("pnames"))) {
				caseNoUserInfoHolder.project_position.setVisibility(View.GONE);
			} else {
				caseNoUserInfoHolder.project_position.setVisibility(View.VISIBLE);
				caseNoUserInfoHolder.project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
			}
			if (StringUtils.isNotEmpty((String) item.get("content"))) {
				caseNoUserInfoHolder.content.setVisibility(View.VISIBLE);
				caseNoUserInfoHolder.content.setText((String) item.get("content"));
			} else {
				caseNoUserInfoHolder.content.setVisibility(View.GONE);
			}

			if ((Integer) item.get("img_size") == 0) {
				caseNoUserInfoHolder.project_img_layout.setVisibility(View.GONE);
			} else {
				caseNoUserInfoHolder.project_img_layout.setVisibility(View.VISIBLE);
				caseNoUserInfoHolder.project_img0.setEnabled(true);
				caseNoUserInfoHolder.project_img1.setEnabled(true);
				caseNoUserInfoHolder.project_img0.setImageResource(R.drawable.default_img);
				caseNoUserInfoHolder.project_img1.setImageResource(R.drawable.default_img);
				caseNoUserInfoHolder.project_img0.setVisibility(View.VISIBLE);
				caseNoUserInfoHolder.project_img1.setVisibility(View.VISIBLE);
				switch ((Integer) item.get("img_size")) {
				case 1:
					loadImage((String) item.get("item_img0"), caseNoUserInfoHolder.project_img0);
					caseNoUserInfoHolder.project_img1.setImageResource(R.color.white_color);
					caseNoUserInfoHolder.project_img1.setEnabled(false);
					break;
				case 2:
					loadImage((String) item.get("item_img0"), caseNoUserInfoHolder.project_img0);
					loadImage((String) item.get("item_img1"), caseNoUserInfoHolder.project_img1);
					break;
				default:
					loadImage((String) item.get("item_img0"), caseNoUserInfoHolder.project_img0);
					loadImage((String) item.get("item_img1"), caseNoUserInfoHolder.project_img1);
					break;
				}
			}

			if ((Integer) item.get("commentcount") != 0) {
				caseNoUserInfoHolder.reply_cnt.setText("" + item.get("commentcount"));
			} else {
				caseNoUserInfoHolder.reply_cnt.setText("");
			}
			if ((Integer) item.get("thumbsupcount") != 0) {
				caseNoUserInfoHolder.prise_cnt.setText("" + item.get("thumbsupcount"));
			} else {
				caseNoUserInfoHolder.prise_cnt.setText("");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && !TextUtils.isEmpty((String) item.get("tid"))) {
						Intent it = new Intent(context, CaseDetailActivity.class);
						it.putExtra("tid", (String) item.get("tid"));
						it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
						context.startActivity(it);
					}
				}
			});

			break;
		case 4:// 不显示用户信息的话题
			// Binds the same fields as type 3, here against the topic holder.
			topicNoUserInfoHolder.layout_userinfo.setVisibility(View.GONE);
			topicNoUserInfoHolder.created_time.setText(Util.friendly_time((Long) item.get("createtime")));
			if (TextUtils.isEmpty((String) item.get("pnames"))) {
				topicNoUserInfoHolder.project_position.setVisibility(View.GONE);
			} else {
				topicNoUserInfoHolder.project_position.setVisibility(View.VISIBLE);
				topicNoUserInfoHolder.project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
			}
			if (StringUtils.isNotEmpty((String) item.get("content"))) {
				topicNoUserInfoHolder.content.setVisibility(View.VISIBLE);
				topicNoUserInfoHolder.content.setText((String) item.get("content"));
			} else {
				topicNoUserInfoHolder.content.setVisibility(View.GONE);
			}

			if ((Integer) item.get("img_size") == 0) {
				topicNoUserInfoHolder.project_img_layout.setVisibility(View.GONE);
			} else {
				topicNoUserInfoHolder.project_img_layout.setVisibility(View.VISIBLE);
				topicNoUserInfoHolder.project_img0.setEnabled(true);
				topicNoUserInfoHolder.project_img1.setEnabled(true);
				topicNoUserInfoHolder.project_img0.setImageResource(R.drawable.default_img);
				topicNoUserInfoHolder.project_img1.setImageResource(R.drawable.default_img);
				topicNoUserInfoHolder.project_img0.setVisibility(View.VISIBLE);
				topicNoUserInfoHolder.project_img1.setVisibility(View.VISIBLE);
				switch ((Integer) item.get("img_size")) {
				case 1:
					loadImage((String) item.get("item_img0"), topicNoUserInfoHolder.project_img0);
					topicNoUserInfoHolder.project_img1.setImageResource(R.color.white_color);
					topicNoUserInfoHolder.project_img1.setEnabled(false);
					break;

				case 2:
					loadImage((String) item.get("item_img0"), topicNoUserInfoHolder.project_img0);
					loadImage((String) item.get("item_img1"), topicNoUserInfoHolder.project_img1);
					break;
				default:
					loadImage((String) item.get("item_img0"), topicNoUserInfoHolder.project_img0);
					loadImage((String) item.get("item_img1"), topicNoUserInfoHolder.project_img1);
					break;
				}
			}
			if ((Integer) item.get("commentcount") != 0) {
				topicNoUserInfoHolder.reply_cnt.setText("" + item.get("commentcount"));
			} else {
				topicNoUserInfoHolder.reply_cnt.setText("");
			}
			if ((Integer) item.get("thumbsupcount") != 0) {
				topicNoUserInfoHolder.prise_cnt.setText("" + item.get("thumbsupcount"));
			} else {
				topicNoUserInfoHolder.prise_cnt.setText("");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && !TextUtils.isEmpty((String) item.get("tid"))) {
						Intent it = new Intent(context, CaseDetailActivity.class);
						it.putExtra("tid", (String) item.get("tid"));
						it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
						context.startActivity(it);
					}
				}
			});

			break;
		}
		// The same view is returned whether it was inflated or recycled, and the list view later
		// reuses it only for rows of this type.
		return convertView;
	}

	/**
	 * Loads the URL asynchronously through the loader held by the application object and shows the
	 * result in the given view. The context passed to the constructor must be an Activity whose
	 * application is a GlobalVariable, or the casts here fail. The callback also makes the view
	 * visible. A late image is dropped once the view shows another drawable than the placeholder
	 * set before this load, that is, once the view was rebound to another row.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		// The loader is looked up on each call, so every row uses whatever loader the application
		// object holds at that moment.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
		// Must run after the caller sets its placeholder, so that the captured object is the one
		// the callback compares by identity.
		final Drawable placeholder = imageView.getDrawable();
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// Compared by reference, not by content. Any change to the drawable after the load
				// starts drops this result, including a result from an earlier load on the same
				// view that arrived first.
				if (imageView.getDrawable() != placeholder) {
					return;
				}
				// Visibility is set here as well, so views whose visibility the binding code never
				// sets, such as the avatar and the ad image, also show.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	/**
	 * Caches the views of a type 0 row; the fields mirror the ids of the shared case-and-topic
	 * layout.
	 */
	private static class TopicViewHolder {
		protected View layout_region;
		protected TextView tv_item_daren_region;

		protected TextView content;
		protected TextView created_time;
		protected TextView project_position;
		protected View project_img_layout;
		protected ImageView project_img0;
		protected ImageView project_img1;
		protected ImageView reply_img;
		protected TextView reply_cnt;
		protected ImageView prise_img;
		protected TextView prise_cnt;
		protected CircularImageView user_avatar;
		protected TextView user_position;
		protected TextView user_name;
	}

	/**
	 * Has the same fields as TopicViewHolder. The separate class gives type 1 rows a tag of their
	 * own type, so the cast in getView matches.
	 */
	private static class CaseViewHolder {
		protected View layout_region;
		protected TextView tv_item_daren_region;

		protected TextView content;
		protected TextView created_time;
		protected TextView project_position;
		protected View project_img_layout;
		protected ImageView project_img0;
		protected ImageView project_img1;
		protected ImageView reply_img;
		protected TextView reply_cnt;
		protected ImageView prise_img;
		protected TextView prise_cnt;
		protected CircularImageView user_avatar;
		protected TextView user_position;
		protected TextView user_name;
	}

	/**
	 * Holder for type 3 rows; layout_userinfo takes the place of the region views.
	 */
	private static class CaseViewHolderNoMyInfo {
		protected View layout_userinfo;
		protected TextView content;
		protected TextView created_time;
		protected TextView project_position;
		protected View project_img_layout;
		protected ImageView project_img0;
		protected ImageView project_img1;
		protected ImageView reply_img;
		protected TextView reply_cnt;
		protected ImageView prise_img;
		protected TextView prise_cnt;
		protected CircularImageView user_avatar;
		protected TextView user_position;
		protected TextView user_name;
	}

	/**
	 * Holder for type 4 rows, matching CaseViewHolderNoMyInfo field for field.
	 */
	private static class TopicViewHolderNoMyInfo {
		protected View layout_userinfo;
		protected TextView content;
		protected TextView created_time;
		protected TextView project_position;
		protected View project_img_layout;
		protected ImageView project_img0;
		protected ImageView project_img1;
		protected ImageView reply_img;
		protected TextView reply_cnt;
		protected ImageView prise_img;
		protected TextView prise_cnt;
		protected CircularImageView user_avatar;
		protected TextView user_position;
		protected TextView user_name;
	}

	/**
	 * Holder for type 2 ad rows; tv_title holds the layout's tv_description view.
	 */
	private static class AdViewHolder {
		private ImageView iv_item_ad;
		private TextView tv_title;
	}
}
