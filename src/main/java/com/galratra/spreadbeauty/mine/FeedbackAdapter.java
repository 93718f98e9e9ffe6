/*
 * Rows of the feedback conversation from maps keyed nick, avatar, content and type. Type 21 is the
 * user's own message (bubble on the right), 23 and any other type a reply (bubble on the left).
 * setData stores the list by reference, so rows added to it show after notifyDataSetChanged.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class FeedbackAdapter extends BaseAdapter {
	private static final int TYPE_USER = 21;

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public FeedbackAdapter(Context context) {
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
	public int getViewTypeCount() {
		// Must stay 2, one for each value getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object type = data.get(position).get("type");
		// Only an Integer equal to 21 picks the user layout (type 0). A Long 21, a String "21", a
		// missing key or 23 all give the reply layout (type 1).
		return (type instanceof Integer && (Integer) type == TYPE_USER) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = data.get(position);
		// A fresh view is inflated for each row, so convertView and the view types are not used
		// for recycling here.
		View view = mInflater.inflate(getItemViewType(position) == 0
				? R.layout.feedback_item_user : R.layout.feedback_item_reply, null);
		ImageView user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		TextView content = (TextView) view.findViewById(R.id.content);

		// The casts require String values. A missing key gives null, which shows the default
		// avatar or empty text, while a value of another type throws ClassCastException.
		String avatar = (String) item.get("avatar");
		if (StringUtils.isNotEmpty(avatar)) {
			// The image arrives through the callback into this row's own ImageView, which is never
			// reused for another row.
			loadImage(avatar, user_avatar);
		} else {
			user_avatar.setImageResource(R.drawable.default_user_avatar);
		}
		String nick = (String) item.get("nick");
		user_name.setText(nick == null ? "" : nick);
		String text = (String) item.get("content");
		content.setText(text == null ? "" : text);
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Holds the given list itself, not a copy. It must not be null, as getCount calls size on it.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	/**
	 * context must be an Activity whose application is GlobalVariable, since both are cast here.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader()
				.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
