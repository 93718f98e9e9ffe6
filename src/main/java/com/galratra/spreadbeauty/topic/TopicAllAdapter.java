/*
 * Turns a list of topic maps into list rows, each showing a title, a creation time, the source
 * hospital, position names, body text, up to two images, the author's avatar, name and type, and
 * the reply and like counts. Images are fetched through the application's shared AsyncImageLoader
 * and set on the row when they arrive. Tapping a row opens CaseDetailActivity for that topic's
 * tid.
 */
package com.galratra.spreadbeauty.topic;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TopicAllAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Each map is read by key in getView. The Integer values isfirst, img_size, is_verify,
	 * commentcount and thumbsupcount, and the Long value createtime, are unboxed or cast directly,
	 * so a missing key or a wrong type throws at render time.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private Context context;

	public TopicAllAdapter(Context pcontext) {
		// The context must be an Activity whose Application is GlobalVariable, because loadImage
		// casts it that way to reach the image loader.
		context = pcontext;
		mInflater = LayoutInflater.from(pcontext);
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
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		final HashMap<String, Object> item = data.get(position);
		// A fresh row is inflated for each call and convertView is not reused, so no row carries
		// over state from another item.
		final View view = mInflater.inflate(R.layout.topic_all_item, null);

		TextView project_title = (TextView) view.findViewById(R.id.project_title);
		if (StringUtils.isNotEmpty((String) item.get("title"))) {
			// isfirst is read only when the title is non-empty. When it equals 1, the title is
			// shown with the 【美例】 prefix; for example, the title "Nose" becomes "【美例】Nose".
			if (((Integer) item.get("isfirst")) == 1) {
				project_title.setText("【美例】" + item.get("title"));
			} else {
				project_title.setText((String) item.get("title"));
			}
		} else {
			project_title.setText("");
		}

		TextView created_time = (TextView) view.findViewById(R.id.created_time);
		created_time.setText(Util.getCreateTime((Long) item.get("createtime")));

		TextView project_from = (TextView) view.findViewById(R.id.project_from);
		if (StringUtils.isNotEmpty((String) item.get("hospital"))) {
			project_from.setVisibility(View.VISIBLE);
			project_from.setText("来自" + item.get("hospital"));
		} else {
			project_from.setVisibility(View.GONE);
		}

		TextView project_position = (TextView) view
				.findViewById(R.id.project_position);

		// If pnames is empty or null, the position line is hidden. Otherwise Util.ShowNameStyle
		// formats the text that is shown.
		if (TextUtils.isEmpty((String) item.get("pnames"))) {
			project_position.setVisibility(View.GONE);
		} else {
			project_position.setVisibility(View.VISIBLE);
			project_position.setText(Util.ShowNameStyle((String) item
					.get("pnames")));
		}

		TextView content = (TextView) view.findViewById(R.id.content);
		if (StringUtils.isNotEmpty((String) item.get("content"))) {
			content.setVisibility(View.VISIBLE);
			content.setText((String) item.get("content"));
		} else {
			content.setVisibility(View.GONE);
		}

		// 项目图片
		LinearLayout project_img_layout = (LinearLayout) view
				.findViewById(R.id.project_img_layout);
		final ImageView project_img0 = (ImageView) view
				.findViewById(R.id.project_img0);
		final ImageView project_img1 = (ImageView) view
				.findViewById(R.id.project_img1);

		// A value of 0 hides the whole image strip. Any value other than 1 falls to the two-image
		// branches, including negative values.
		if (((Integer) item.get("img_size")) == 0) {
			project_img_layout.setVisibility(View.GONE);

		} else {
			project_img_layout.setVisibility(View.VISIBLE);
			switch ((Integer) item.get("img_size")) {
			case 1:
				project_img0.setVisibility(View.VISIBLE);
				loadImage((String) item.get("item_img0"), project_img0);

				// INVISIBLE rather than GONE keeps the second slot's space, so a single image
				// keeps the same width as in a two-image row.
				project_img1.setVisibility(View.INVISIBLE);
				break;

			case 2:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String) item.get("item_img0"), project_img0);
				loadImage((String) item.get("item_img1"), project_img1);

				break;

			// A count of 3 or more still shows only item_img0 and item_img1, exactly as for a
			// count of 2.
			default:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String) item.get("item_img0"), project_img0);
				loadImage((String) item.get("item_img1"), project_img1);

				break;
			}
		}

		CircularImageView user_avatar = (CircularImageView) view
				.findViewById(R.id.user_avatar);
		// With no avatar URL, the layout's default image stays in place.
		if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
			loadImage((String) item.get("avatar"), user_avatar);
		}

		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String) item.get("nick"))) {
			user_name.setText((String) item.get("nick"));
		}

		TextView user_position = (TextView) view.findViewById(R.id.user_position);

		Util.showUserType(user_position, (Integer) item.get("is_verify"),
				context);

		TextView reply_cnt = (TextView) view.findViewById(R.id.reply_cnt);
		// A count of 0 leaves the layout's default text, so no "0" is shown; any other value is
		// shown as a string. The like count below works the same way.
		if (((Integer) item.get("commentcount")) != 0) {
			reply_cnt.setText("" + item.get("commentcount"));
		}

		TextView prise_cnt = (TextView) view.findViewById(R.id.prise_cnt);
		if (((Integer) item.get("thumbsupcount")) != 0) {
			prise_cnt.setText("" + item.get("thumbsupcount"));
		}

		// 点击后进入相应的项目
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, CaseDetailActivity.class);
				// tid is passed as a String, and isfirst as a primitive int, so the receiving
				// activity must read it with getIntExtra.
				it.putExtra("tid", (String) item.get("tid"));
				it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
				context.startActivity(it);
			}
		});

		return view;
	}

	/**
	 * Returns the live list, so changes made to it show up in the adapter once the list view is
	 * refreshed.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Stores the caller's list by reference without calling notifyDataSetChanged, so the caller
	 * must trigger a refresh for the list to redraw.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	// 加载异步线程图片
	private void loadImage(String imagePath, final ImageView imageView) {
		((GlobalVariable) ((Activity) context).getApplication())
				.getAsyncImageLoader().loadDrawable(imagePath,
						new AsyncImageLoader.ImageCallback() {
							// The loader may call back after getView has returned. The image view
							// is made visible on arrival, which matters for the second slot in a
							// one-image row, where that slot was set INVISIBLE.
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}
}
