/*
 * Binds each row map prepared by ActivityListActivity to an exhibition item view. A row shows an
 * image, name, date range, sign-up count, and either a countdown or an in-progress tip. Views are
 * inflated once per row and found again through a ViewHolder kept in the tag. Every bind first
 * resets the image, countdown and tip, so a reused row keeps nothing from its previous item. When
 * a countdown ends, the adapter asks the hosting ActivityListActivity to reload, which replaces
 * the data and rebinds the rows.
 */
package com.galratra.spreadbeauty.index;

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
import com.galratra.spreadbeauty.widget.CountDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 活动列表适配器
 */

public class ActivityListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();	
	private LayoutInflater mInflater;
	private Context context;

	public ActivityListAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = data.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(				
					R.layout.item_exhibition, null);
			viewHolder = new ViewHolder();
			viewHolder.activity_img = (ImageView) convertView.findViewById(R.id.activity_img);
			viewHolder.activity_name = (TextView) convertView.findViewById(R.id.activity_name);
			viewHolder.tv_activity_during = (TextView) convertView.findViewById(R.id.tv_activity_during);
			viewHolder.tv_register_count = (TextView) convertView.findViewById(R.id.tv_register_count);
			viewHolder.ll_count_down = (CountDownView) convertView.findViewById(R.id.ll_count_down);
			viewHolder.tv_exhibition_tip = (TextView) convertView.findViewById(R.id.tv_exhibition_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Sets the placeholder first, so a recycled row does not show the previous item's picture
		// while the new one loads or when there is no URL.
		viewHolder.activity_img.setImageResource(R.drawable.default_img_large);
		viewHolder.activity_img.setTag(item.get("imgurl"));
		if(StringUtils.isNotEmpty((String) item.get("imgurl"))){
			loadImage((String) item.get("imgurl"),viewHolder.activity_img);
		}
		if(StringUtils.isNotEmpty((String) item.get("name"))){
			viewHolder.activity_name.setText((String) item.get("name"));
		}else{
			viewHolder.activity_name.setText("");
		}
        // starttime and endtime must be Long values in the map, and both are formatted with the
        // same pattern.
        String starttime = Util.changeDate((Long) item.get("starttime"),"yyyy.MM.dd");
        String endtime = Util.changeDate((Long) item.get("endtime"), "yyyy.MM.dd");
        viewHolder.tv_activity_during.setText("活动时间："+starttime+" - "+endtime);
        // Any count of 0 or below shows as zero.
        if((Integer) item.get("joinedcount") > 0){
        	viewHolder.tv_register_count.setText("已"+(Integer) item.get("joinedcount")+"人报名");
        }else{
        	viewHolder.tv_register_count.setText("已0"+"人报名");
        }
		// The countdown is cleared and hidden and the tip is hidden before the status switch, so
		// only the matching case turns back on what this item needs.
		viewHolder.ll_count_down.setVisibility(View.GONE);
		viewHolder.ll_count_down.clearCountDown();
		viewHolder.tv_exhibition_tip.setVisibility(View.GONE);
		switch((Integer) item.get("status4app")){
		case 1:
			// When both times are 0 the row has no start time to count toward, so no countdown is
			// shown.
			if((Long) item.get("subexstarttime") == 0 && (Long)item.get("currenttime") ==0){
				break;
			}
			// Adds the server's remaining gap to the boot-clock second of the last list load. For
			// example, subexstarttime 1000, currenttime 940 and elapsedRealtime 5000 give 60 +
			// 5000 = 5060.
			long countdownTimeGap = (Long) item.get("subexstarttime") - (Long)item.get("currenttime")+(Long)item.get("elapsedRealtime");
			viewHolder.ll_count_down.setCountDownGap(countdownTimeGap);
			// The context given to the constructor must be an ActivityListActivity, or the cast in
			// this listener fails when a countdown ends.
			viewHolder.ll_count_down.setCountDownEndListener(new CountDownView.CountDownEndListener() {
					@Override
					public void onCountDownEnd() {
						((ActivityListActivity)context).getDataFromServer();
					}
				});
			viewHolder.ll_count_down.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.tv_exhibition_tip.setVisibility(View.VISIBLE);
			viewHolder.tv_exhibition_tip.setText("进行中");
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 * tv_register_count shows the sign-up count.
	 */
	private static final class ViewHolder {
		private ImageView activity_img;
		private TextView activity_name;
		private TextView tv_activity_during;
		private TextView tv_register_count;
		private CountDownView ll_count_down;
		private TextView tv_exhibition_tip;
	}
	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Keeps the given list itself, not a copy. After changing that list, callers must call
	 * notifyDataSetChanged or setAdapter.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	
	/**
	 * 图片加载
	 * 
	 * @param url
	 *            图片的地址
	 * @param imageView
	 *            需要显示图片的控件
	 */
	private void loadImage(final String url, final ImageView imageView) {
		((GlobalVariable) context.getApplicationContext())
		.getAsyncImageLoader().loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						if (url.equals(imageView.getTag())) {
							// The callback writes to the ImageView captured when the load was
							// requested, unless its row has since been bound to another picture,
							// and makes it visible.
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
	}
	
}
