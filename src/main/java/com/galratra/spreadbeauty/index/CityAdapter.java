/*
 * Read-only list of region entries that shows each cname, drawing entries whose isSelected is true
 * in pink_color1 and the rest in gray_color1. There is no click handling: the highlight follows
 * only the beans' own selection state, so moving it means changing that state and then redrawing
 * the list.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<RegionSubInfoDataBean> data = new ArrayList<RegionSubInfoDataBean>();

	public CityAdapter(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionSubInfoDataBean item = data.get(position);
		// Rows are inflated anew each call and take their color from the bean every time, so a
		// redraw always reflects current isSelected values.
		View view = mInflater.inflate(R.layout.city_item, null);
		TextView body_text = (TextView) view.findViewById(R.id.body_text);
		body_text.setText(item.getCname());
		
		if(item.isSelected()) {
			body_text.setTextColor(context.getResources().getColor(R.color.pink_color1));
		} else {
			body_text.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}
		
		return view;
	}
	
	public List<RegionSubInfoDataBean> getData() {
		return this.data;
	}

	/**
	 * Keeps the caller's list by reference; getCount reads its size directly, so the list passed
	 * in must not be null while the adapter is attached.
	 */
	public void setData(List<RegionSubInfoDataBean> data) {
		this.data = data;
	}
}
