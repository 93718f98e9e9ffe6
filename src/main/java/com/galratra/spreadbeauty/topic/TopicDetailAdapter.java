/*
 * Supplies rows to an Android list, where each row is a map read by the keys avatar, nick,
 * createtime and content, and getView inflates topic_detail_item and fills an avatar, a name, a
 * time and a text view from it. The list is set through setData, which stores the caller's list
 * itself rather than a copy, so getCount and getView read whatever that list holds at each call.
 * Avatars come from the application's shared AsyncImageLoader, whose callback may set the image
 * after getView has returned.
 */
package com.galratra.spreadbeauty.topic;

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
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TopicDetailAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 and no row is built before setData is called.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater mInflater;
	
	public TopicDetailAdapter(Context context) {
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
		// The id is just the position, so it follows the row's place in the list and not its
		// content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = data.get(position);
		
		View view;
		view = mInflater.inflate(R.layout.topic_detail_item, null);
		
		final CircularImageView user_avatar = (CircularImageView)view.findViewById(R.id.user_avatar);
		// isNotEmpty is false for both null and "", so a missing avatar leaves the view as the
		// layout defines it and no load is started.
		if(StringUtils.isNotEmpty((String)item.get("avatar"))) {
			loadImage((String)item.get("avatar"), user_avatar);
		}
		TextView user_name = (TextView)view.findViewById(R.id.user_name);
		if(StringUtils.isNotEmpty((String)item.get("nick"))) {
			user_name.setText((String)item.get("nick"));
		}
		
		TextView create_time = (TextView)view.findViewById(R.id.create_time);
		// The value is cast to Long, so a row whose createtime is stored as an Integer or a String
		// throws ClassCastException here.
		create_time.setText(Util.getCreateTime((Long)item.get("createtime")));
		TextView content = (TextView)view.findViewById(R.id.content);
		if(StringUtils.isNotEmpty((String)item.get("content"))) {
			content.setText((String)item.get("content"));
		}
		return view;
	}	
	
	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	private void loadImage(String url, final ImageView imageView) {
		// The context must be an Activity whose Application is GlobalVariable; either cast throws
		// ClassCastException otherwise.
		AsyncImageLoader imageLoader = ((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader();
		// On a memory hit the loader calls back before loadDrawable returns; otherwise it posts
		// the result through its Handler, and the final imageView ties that result to the row
		// built in this getView call.
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);//加载好了才让前台显示
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}	
}
