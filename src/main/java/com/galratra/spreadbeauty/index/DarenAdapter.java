/*
 * Binds the profile maps built by DarenActivity to list rows, and opens DarenCasesActivity with
 * the row's uid when a row is tapped. The list is held by reference through setData, so its owner
 * can change it in place and call notifyDataSetChanged. Avatars load asynchronously through the
 * application's shared AsyncImageLoader, and rows without an avatar URL show a default image.
 */
package com.galratra.spreadbeauty.index;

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
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DarenAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 before setData is called; setData replaces the reference
	 * without copying.
	 */
	private List<HashMap<String, Object>> data;
	private LayoutInflater mInflater;
	private Context context;

	public DarenAdapter(Context context) {
		data = new ArrayList<HashMap<String, Object>>();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// Rows use their position as id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// Each call inflates a fresh item_daren row and fills it from the map at this position, so
		// no state carries over between rows.
		View view = mInflater.inflate(R.layout.item_daren, null);

		ImageView iv_item_daren_avatar = (ImageView) view
				.findViewById(R.id.iv_item_daren_avatar);
		// isNotEmpty is false for both null and "", so a missing avatar URL also gets the default
		// drawable.
		if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
			loadImage((String) item.get("avatar"), iv_item_daren_avatar);
		} else {
			iv_item_daren_avatar.setImageResource(R.drawable.default_user_avatar);
		}

		TextView tv_item_daren_username = (TextView) view
				.findViewById(R.id.tv_item_daren_username);
		if (StringUtils.isNotEmpty((String) item.get("nick"))) {
			tv_item_daren_username.setText((String) item.get("nick"));
		} else {
			tv_item_daren_username.setText("");
		}

		TextView tv_item_daren_region = (TextView) view
				.findViewById(R.id.tv_item_daren_region);
		View ll_item_daren_region = view
				.findViewById(R.id.ll_item_daren_region);
		if (StringUtils.isNotEmpty((String) item.get("city"))) {
			tv_item_daren_region.setText((String) item.get("city"));
			ll_item_daren_region.setVisibility(View.VISIBLE);
		} else {
			tv_item_daren_region.setText("");
			// INVISIBLE rather than GONE keeps the space the region block takes in the row layout.
			ll_item_daren_region.setVisibility(View.INVISIBLE);
		}
		TextView tv_item_daren_title = (TextView) view
				.findViewById(R.id.tv_item_daren_title);
		if (StringUtils.isNotEmpty((String) item.get("title"))) {
			tv_item_daren_title.setText((String) item.get("title"));
		} else {
			tv_item_daren_title.setText("");
		}

		TextView user_position = (TextView) view.findViewById(R.id.user_position);
		Util.showUserType(user_position, (Integer) item.get("is_verify"), context);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is final, so the listener sees this row's map; taps do nothing when the uid
				// is missing or empty.
				if(StringUtils.isNotEmpty((String)item.get("uid")) && context != null){
					Intent intent = new Intent(context, DarenCasesActivity.class);
					intent.putExtra("uid",	(String)item.get("uid"));
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, Object>> data) {
		// Stores the caller's list itself, so later changes the caller makes to it show after
		// notifyDataSetChanged.
		this.data = data;
	}

	// load image
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader =
				((GlobalVariable) context.getApplicationContext()).getAsyncImageLoader();
		// The callback makes the captured row's image view visible and shows the drawable once it
		// has loaded.
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
