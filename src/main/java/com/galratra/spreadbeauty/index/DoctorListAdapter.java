/*
 * Renders doctor rows from string-keyed maps, such as those DoctorListActivity builds, showing
 * avatar, name and qualification. Tapping a row opens DoctorDetailActivity with that row's did and
 * hname. Each getView call inflates a fresh doctor_list_item row, and avatars load through the
 * application's shared AsyncImageLoader.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class DoctorListAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Empty until setData. setData keeps the given list itself, so the activity can append to it
	 * and then call notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();


	public DoctorListAdapter(Context context){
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
		// convertView is not reused, so each row starts from the layout's defaults; fields left
		// empty keep those defaults because nothing is set.
		View view = mInflater.inflate(R.layout.doctor_list_item, null);
		
		ImageView avatar = (ImageView)view.findViewById(R.id.doctor_avatar);
		if (StringUtils.isNotEmpty((String)item.get("avatar"))){
			loadImage((String)item.get("avatar"), avatar);
		}
		
		TextView name = (TextView)view.findViewById(R.id.doctor_name);
		if (StringUtils.isNotEmpty((String)item.get("name"))){
			name.setText((String)item.get("name"));
		}
		
		TextView level = (TextView)view.findViewById(R.id.doctor_level);
		if (StringUtils.isNotEmpty((String)item.get("qualification"))){
			level.setText((String)item.get("qualification"));
		}
		
		// 点击打开医生详情
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values come from the map captured for this row; a missing key puts a null extra.
				Intent it = new Intent(context, DoctorDetailActivity.class);
				it.putExtra("did", (String) item.get("did"));
				it.putExtra("hname", (String) item.get("hname"));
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
        // Requires the adapter's context to be an Activity whose application is GlobalVariable;
        // otherwise a cast here throws.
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
