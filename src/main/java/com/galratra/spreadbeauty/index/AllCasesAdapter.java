/*
 * Binds rows, kept as string-keyed maps, to case list items with title, relative time, hospital,
 * part names, content, up to two images, author avatar, name and type, and comment and like
 * counts. setData swaps the whole list, and getView builds each item, loading images
 * asynchronously through the application's AsyncImageLoader. Tapping a row opens
 * CaseDetailActivity with its tid and isfirst. Values are cast to fixed types, so rows must hold
 * createtime as Long and img_size, is_verify, commentcount, thumbsupcount and isfirst as Integer.
 */
package com.galratra.spreadbeauty.index;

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
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AllCasesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * setData keeps the caller's list by reference, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private Context context;

	public AllCasesAdapter(Context context) {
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
		// The row id is the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// Inflates a new item view on every call instead of reusing convertView.
		View view = mInflater.inflate(R.layout.topic_all_item, null);

		TextView project_title = (TextView) view.findViewById(R.id.project_title);
		// An empty title leaves the layout's default text.
		if (StringUtils.isNotEmpty((String) item.get("title"))) {
			project_title.setText("【美例】" + item.get("title"));
		}

		TextView created_time = (TextView) view.findViewById(R.id.created_time);
		// createtime must be a Long; Util.getCreateTime turns it into the shown text.
		created_time.setText(Util.getCreateTime(((Long) item.get("createtime")).longValue()));

		TextView project_from = (TextView) view.findViewById(R.id.project_from);
		if (StringUtils.isNotEmpty((String) item.get("hospital"))) {
			project_from.setVisibility(View.VISIBLE);
			project_from.setText("来自" + item.get("hospital"));
		} else {
			project_from.setVisibility(View.GONE);
		}

		TextView project_position = (TextView) view.findViewById(R.id.project_position);
		if (TextUtils.isEmpty((String) item.get("pnames"))) {
			project_position.setVisibility(View.GONE);
		} else {
			project_position.setVisibility(View.VISIBLE);
			project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
		}
		TextView content = (TextView) view.findViewById(R.id.content);
		if (StringUtils.isNotEmpty((String) item.get("content"))) {
			content.setVisibility(View.VISIBLE);
			content.setText((String) item.get("content"));
		} else {
			content.setVisibility(View.GONE);
		}

		LinearLayout project_img_layout = (LinearLayout) view.findViewById(R.id.project_img_layout);

		final ImageView project_img0 = (ImageView) view.findViewById(R.id.project_img0);
		final ImageView project_img1 = (ImageView) view.findViewById(R.id.project_img1);
		// With 0 images the whole image area is hidden. With 1, the second view is INVISIBLE so it
		// keeps its space. With 2 or more, only the first two are shown.
		if ((Integer) item.get("img_size") == 0) {
			project_img_layout.setVisibility(View.GONE);
		} else {
			project_img_layout.setVisibility(View.VISIBLE);
			switch ((Integer) item.get("img_size")) {
			case 1:
				project_img0.setVisibility(View.VISIBLE);
				loadImage((String) item.get("case_img0"), project_img0);
				project_img1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String) item.get("case_img0"), project_img0);
				loadImage((String) item.get("case_img1"), project_img1);
				break;
			default:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String) item.get("case_img0"), project_img0);
				loadImage((String) item.get("case_img1"), project_img1);
				break;
			}
		}
		CircularImageView user_avatar = (CircularImageView) view.findViewById(R.id.user_avatar);
		// The avatar is loaded only when a value is present; otherwise the layout's default image
		// stays.
		if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
			loadImage((String) item.get("avatar"), user_avatar);
		}

		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String) item.get("nick"))) {
			user_name.setText((String) item.get("nick"));
		}
		TextView user_position = (TextView) view.findViewById(R.id.user_position);
		// The verification value is handed to Util.showUserType, which sets this view.
		Util.showUserType(user_position, (Integer) item.get("is_verify"), context);

		TextView reply_cnt = (TextView) view.findViewById(R.id.reply_cnt);
		// Zero counts leave the layout's default text in place.
		if ((Integer) item.get("commentcount") != 0) {
			reply_cnt.setText("" + item.get("commentcount"));
		}
		TextView prise_cnt = (TextView) view.findViewById(R.id.prise_cnt);
		if ((Integer) item.get("thumbsupcount") != 0) {
			prise_cnt.setText(item.get("thumbsupcount") + "");
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, CaseDetailActivity.class);
				it.putExtra("tid", (String) item.get("tid"));
				// isfirst must be an Integer, or this cast fails on tap.
				it.putExtra("isfirst", ((Integer) item.get("isfirst")).intValue());
				context.startActivity(it);
			}
		});
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	private void loadImage(final String url, final ImageView imageView) {
		// The context must be an Activity, because it is cast to reach the application's image
		// loader.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The view is made visible when the image arrives, then shows the loaded drawable.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
