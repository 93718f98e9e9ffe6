/*
 * Turns a list of case posts, each held as a string-keyed map, into list rows. Every getView call
 * inflates a fresh topic_all_item row and fills in the title, age, hospital, body parts, text, up
 * to two pictures, author, and comment and like counts. It also wires a click that opens
 * CaseDetailActivity for that post. Pictures and avatars come through the application's shared
 * AsyncImageLoader via loadImage. setData only swaps the list reference and does not refresh the
 * list view.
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

public class DoctorDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 before setData; setData stores the caller's list itself,
	 * not a copy.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();


	public DoctorDetailAdapter(Context context){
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
		// convertView is ignored, so each call inflates a new row. Old text, visibility or a late
		// image callback from one post therefore never shows up in another post's row.
		View view = mInflater.inflate(R.layout.topic_all_item, null);
		
		// 话题标题
		TextView project_title = (TextView)view.findViewById(R.id.project_title);
		// A missing or empty title gives an empty line rather than the bare prefix.
		if (StringUtils.isNotEmpty((String)item.get("title"))){
			project_title.setText(" [ 美例 ] " +  item.get("title"));
		}else{
			project_title.setText("");
		}
		// 创建时间 多久时间发布的
		TextView created_time = (TextView)view.findViewById(R.id.created_time);
		// createtime must be stored as a Long: a missing value fails on unboxing, and another
		// number type fails the cast.
		created_time.setText(Util.getCreateTime(((Long) item.get("createtime")).longValue()));
		
		// 话题来自医院
		TextView project_from = (TextView)view.findViewById(R.id.project_from);
		if (StringUtils.isNotEmpty((String)item.get("hospital"))){
			project_from.setVisibility(View.VISIBLE);
			project_from.setText("来自" + (String)item.get("hospital"));
		}else{
			project_from.setVisibility(View.GONE);
		}
		
		// 选择部位展示 如果为空的话 就隐藏该控件
		TextView project_position = (TextView)view.findViewById(R.id.project_position);
		// Hidden with GONE when empty, so the row takes no space for it.
		if (TextUtils.isEmpty((String) item.get("pnames"))) {
			project_position.setVisibility(View.GONE);
		} else {
			project_position.setVisibility(View.VISIBLE);
			project_position.setText(Util.ShowNameStyle((String) item.get("pnames")));
		}
		// 话题内容
		TextView content = (TextView)view.findViewById(R.id.content);
		if (StringUtils.isNotEmpty((String)item.get("content"))){
			content.setVisibility(View.VISIBLE);
			content.setText((String)item.get("content"));
		}else{
			content.setVisibility(View.GONE);
		}
		
		
		//这个layout是个框架 有两个imageview
		// 配图两张 可以有一张或者两张 ，居左显示
		LinearLayout project_img_layout = (LinearLayout)view.findViewById(R.id.project_img_layout);
		
		//配图一
		ImageView project_img0 = (ImageView)view.findViewById(R.id.project_img0);
		//配图二
		ImageView project_img1 = (ImageView)view.findViewById(R.id.project_img1);
		
		// img_size must be an Integer; zero or below hides the whole picture frame.
		if (( (Integer) item.get("img_size")).intValue() <= 0){
			
			//如果没有配图 隐藏框架
			project_img_layout.setVisibility(View.GONE);
			
		}else{
			
			//如果有配图 把大框架显示出来，判断有几张配图
			project_img_layout.setVisibility(View.VISIBLE);
			
			
			// With one picture the second slot is made INVISIBLE, not GONE, so it keeps its space
			// and the first stays on the left. Two and any larger count show both slots; for
			// example, 3 still loads only item_img0 and item_img1.
			switch((Integer)item.get("img_size")){
			case 1:
				project_img0.setVisibility(View.VISIBLE);
				loadImage((String)item.get("item_img0"), project_img0);
				project_img1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String)item.get("item_img0"), project_img0);
				loadImage((String)item.get("item_img1"), project_img1);
				break;
			default:
				project_img0.setVisibility(View.VISIBLE);
				project_img1.setVisibility(View.VISIBLE);
				loadImage((String)item.get("item_img0"), project_img0);
				loadImage((String)item.get("item_img1"), project_img1);
				break;
			}
		}
		
		// 话题创建人的头像
		CircularImageView user_avatar = (CircularImageView)view.findViewById(R.id.user_avatar);
		// When avatar or nick is empty nothing is set, so the view keeps what the layout defines.
		if (StringUtils.isNotEmpty((String)item.get("avatar"))){
			loadImage((String)item.get("avatar"), user_avatar);
		}
		
		// 话题创建人的昵称
		TextView user_name = (TextView)view.findViewById(R.id.user_name);
		if (StringUtils.isNotEmpty((String)item.get("nick"))){
			user_name.setText((String)item.get("nick"));
		}
		
		// 用户身份
		TextView user_position = (TextView)view.findViewById(R.id.user_position);
		Util.showUserType(user_position, (Integer)item.get("is_verify"), context);

		
		// 评论数量
		TextView reply_cnt = (TextView)view.findViewById(R.id.reply_cnt);
		// A count of 0 leaves the layout's own text in place instead of showing "0"; commentcount
		// and thumbsupcount must be Integers.
		if (((Integer)item.get("commentcount")).intValue() != 0){
			reply_cnt.setText("" + item.get("commentcount"));
		}
		
		// 顶的数量
		TextView prise_cnt = (TextView)view.findViewById(R.id.prise_cnt);
		if (((Integer)item.get("thumbsupcount")).intValue() != 0){
			prise_cnt.setText("" + item.get("thumbsupcount"));
		}
		
		
		
		// 点击打开美例详情
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tid and isfirst are read from the map captured when this row was built, so the
				// click opens the post shown in this row.
				Intent it = new Intent(context, CaseDetailActivity.class);
				it.putExtra("tid", (String) item.get("tid"));
				it.putExtra("isfirst", (Integer) item.get("isfirst"));
				context.startActivity(it);
			}
		});
		
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	private void loadImage(String url, final ImageView imageView){
        // Both casts assume the adapter was built with an Activity whose Application is
        // GlobalVariable; any other Context throws ClassCastException on the first image.
        AsyncImageLoader asyncImageLoader = ((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
            	// The view is made visible before the drawable is set, so a slot hidden by the
            	// layout appears once its image arrives.
            	imageView.setVisibility(View.VISIBLE);
            	imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
