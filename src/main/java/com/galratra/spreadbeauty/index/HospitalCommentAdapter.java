/*
 * Renders hospital reviews from string-keyed maps. Each getView call inflates a fresh
 * hospital_evaluation_item row and fills in the reviewer's avatar and nickname, the review text
 * and its creation time. Rows have no click handling. Avatars are fetched through the
 * application's shared AsyncImageLoader, whose callback shows the view and then sets the drawable.
 */
package com.galratra.spreadbeauty.index;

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

public class HospitalCommentAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * Replaced, not copied, by setData; getCount is 0 until then.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();

	public HospitalCommentAdapter(Context context){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// convertView is not reused, so a row never carries text from another review; empty fields
		// simply keep the layout's defaults.
		View view = mInflater.inflate(R.layout.hospital_evaluation_item, null);
		
		CircularImageView user_avatar = (CircularImageView)view.findViewById(R.id.user_avatar);
		if (StringUtils.isNotEmpty((String)item.get("avatar"))){
			loadImage((String)item.get("avatar"), user_avatar);
		}
		
		TextView user_name = (TextView)view.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String)item.get("nick"))){
			user_name.setText((String)item.get("nick"));
		}
		
		TextView content = (TextView)view.findViewById(R.id.content);
		if (StringUtils.isNotEmpty((String)item.get("content"))){
			content.setText((String)item.get("content"));
		}
		
		TextView create_time = (TextView)view.findViewById(R.id.create_time);
		// createtime must be a Long in every map: a missing value fails on unboxing, and any other
		// type fails the cast.
		create_time.setText(Util.getCreateTime(((Long)item.get("createtime")).longValue()));
		
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	private void loadImage(String url, final ImageView imageView){
        // Works only when the context is an Activity whose application is GlobalVariable; any
        // other context throws on the cast.
        AsyncImageLoader asyncImageLoader = ((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
            	imageView.setVisibility(View.VISIBLE);
            	imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
