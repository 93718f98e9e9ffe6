/*
 * Binds top-level catalogue categories to grid cells that show an icon and a name, with the name
 * pink for the selected cell and gray otherwise. The selection is the index select_position, which
 * the owner sets. getView writes the matching isChecked flag into each bean, so beans shared with
 * the owner's list change as they are drawn.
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
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ItemFirstAdapter extends BaseAdapter {
	private List<ItemDataBean> data = new ArrayList<ItemDataBean>();
	/**
	 * Starts at 0, so the first category is highlighted before any tap.
	 */
	private int select_position = 0;
	private LayoutInflater mInflater;
	private Context context;
	
	public ItemFirstAdapter(Context context) {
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
		// Returning the position lets click listeners index data with the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemDataBean item = data.get(position);
		// Writes the flag onto the shared bean and overrides whatever the caller set, so
		// select_position alone decides the highlight.
		if (position == select_position) {
			item.setIsChecked(1);
		}else{
			item.setIsChecked(0);
		}
		
		// A new cell is inflated on each call; convertView is not reused.
		View view = mInflater.inflate(R.layout.item_first_table_item, null);
		
		ImageView item_avatar = (ImageView)view.findViewById(R.id.item_avatar);
		// An empty avatar skips the load and leaves the icon at its layout default.
		if (StringUtils.isNotEmpty(item.getAvatar())) {
			loadImage(item.getAvatar(), item_avatar);
		}
		
		TextView item_name = (TextView)view.findViewById(R.id.item_name);
		if (StringUtils.isNotEmpty(item.getItemname())) {
			item_name.setText(item.getItemname());
		}
		if (item.getIsChecked() == 1) {
			item_name.setTextColor(context.getResources().getColor(R.color.pink_color1));
		}else{
			item_name.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}
		return view;
	}

	public List<ItemDataBean> getData() {
		return data;
	}

	public void setData(List<ItemDataBean> data) {
		this.data = data;
	}

	public int getSelect_position() {
		return select_position;
	}

	public void setSelect_position(int select_position) {
		this.select_position = select_position;
	}

	/**
	 * Needs an Activity context whose Application is GlobalVariable; the image is set later, when
	 * the shared loader calls back.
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
