/*
 * Binds a list of string-keyed maps, one per case post, to rows of the topic_all_item layout, and
 * opens CaseDetailActivity when a row is tapped. getView reads each field from the map by key and
 * fills or hides the matching view. Image URLs go to the application's shared AsyncImageLoader,
 * which sets the drawable later through a callback. The list is held by reference: setData swaps
 * it in and getData returns the same object, so the owner changes rows by editing or replacing
 * that list.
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

public class IndexAdapter extends BaseAdapter {
	/**
	 * Each map must hold Integer values under img_size, is_verify, commentcount, thumbsupcount and
	 * isfirst, and a Long under createtime. getView unboxes these directly, so a missing key would
	 * throw.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * The context must be an Activity whose Application is GlobalVariable, because loadImage casts
	 * it that way to reach the image loader; the row click handler also starts activities from it.
	 */
	public IndexAdapter(Context context) {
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
		// The id is the position itself, so listeners can use it directly as an index into data.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		
		// A fresh row is inflated on every call and convertView is ignored, so each view starts
		// from its layout defaults. Fields left untouched below (empty title, nick or avatar, zero
		// counts) keep those defaults.
		View view = mInflater.inflate(R.layout.topic_all_item, null);
		TextView project_title = (TextView)view.findViewById(R.id.project_title);
		if (StringUtils.isNotEmpty((String)item.get("title"))) {
			project_title.setText("【美例】"+item.get("title"));
		}
		
		TextView created_time = (TextView)view.findViewById(R.id.created_time);
		created_time.setText(Util.getCreateTime((Long)item.get("createtime")));
		
		TextView project_from = (TextView)view.findViewById(R.id.project_from);
		if (StringUtils.isNotEmpty((String)item.get("hospital"))) {
			project_from.setVisibility(View.VISIBLE);
			project_from.setText("来自"+item.get("hospital"));
		}else{
			project_from.setVisibility(View.GONE);
		}
		
		TextView project_position = (TextView)view.findViewById(R.id.project_position);
		if (TextUtils.isEmpty((String)item.get("pnames"))) {
			project_position.setVisibility(View.GONE);
		}else {
			project_position.setVisibility(View.VISIBLE);
			project_position.setText(Util.ShowNameStyle((String)item.get("pnames")));
		}
		
		TextView content = (TextView)view.findViewById(R.id.content);
		if (StringUtils.isNotEmpty((String)item.get("content"))) {
			content.setVisibility(View.VISIBLE);
			content.setText((String)item.get("content"));
		}else{
			content.setVisibility(View.GONE);
		}
		
		final LinearLayout project_img_layout = (LinearLayout)view.findViewById(R.id.project_img_layout);
		final ImageView project_img0 = (ImageView)view.findViewById(R.id.project_img0);
		final ImageView project_img1 = (ImageView)view.findViewById(R.id.project_img1);
		
		// img_size picks how many thumbnails show. 0 hides the whole strip; 1 loads case_img0 and
		// makes the second slot INVISIBLE, so it still takes its share of space; 2 or any other
		// value loads both case_img0 and case_img1.
		if ((Integer)item.get("img_size") == 0) {
			project_img_layout.setVisibility(View.GONE);
		}else{
			project_img_layout.setVisibility(View.VISIBLE);
			switch ((Integer)item.get("img_size")) {
			case 1:
				project_img0.setVisibility(View.VISIBLE);
				loadImage((String)item.get("case_img0"),project_img0);
				project_img1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String)item.get("case_img0"),project_img0);
				loadImage((String)item.get("case_img1"),project_img1);
				break;
			default:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String)item.get("case_img0"),project_img0);
				loadImage((String)item.get("case_img1"),project_img1);
				break;
			}
		}

		
		CircularImageView user_avatar = (CircularImageView)view.findViewById(R.id.user_avatar);
		if (StringUtils.isNotEmpty((String)item.get("avatar"))) {
			loadImage((String)item.get("avatar"), user_avatar);
		}
		
		TextView user_name = (TextView)view.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String)item.get("nick"))) {
			user_name.setText((String)item.get("nick"));
		}
		
		TextView user_position = (TextView)view.findViewById(R.id.user_position);
		Util.showUserType(user_position,(Integer)item.get("is_verify"),context);
		
		TextView reply_cnt = (TextView)view.findViewById(R.id.reply_cnt);
		// A zero count leaves the layout's default text, so only non-zero counts are written.
		if ((Integer)item.get("commentcount") != 0) {
			reply_cnt.setText(""+item.get("commentcount"));
		}
		
		TextView prise_cnt = (TextView)view.findViewById(R.id.prise_cnt);
		if ((Integer)item.get("thumbsupcount") != 0) {
			prise_cnt.setText(""+item.get("thumbsupcount"));
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the post's tid and its isfirst flag as an int extra.
				Intent it = new Intent(context,CaseDetailActivity.class);
				it.putExtra("tid", (String)item.get("tid"));
				it.putExtra("isfirst", ((Integer)item.get("isfirst")).intValue());
				context.startActivity(it);
			}
		});
		
		return view;
	}


	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}


	/**
	 * Replaces the reference only; the list shows the new rows once the adapter is notified or set
	 * again.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}


	/**
	 * Loading is asynchronous: the callback runs once the drawable is ready, then makes the view
	 * visible and sets the image.
	 */
	private void loadImage(String url,final ImageView imageView){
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
