/*
 * Lists region entries by their pname in city_item rows, colouring the text pink when the bean
 * reports itself selected and gray otherwise. Selection lives in the beans, so the owner changes a
 * bean's selected state and then refreshes the adapter. setData stores the given list by
 * reference.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {
	private List<RegionInfoDataBean> data = new ArrayList<RegionInfoDataBean>();
	private Context context;
	private LayoutInflater mInflater;
	
	public ProvinceAdapter(Context context) {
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
		// The id equals the position, so it indexes data directly.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionInfoDataBean item = data.get(position);
		// A new row is inflated on each call, ignoring convertView, so colour and text are always
		// set from the bean.
		View view = mInflater.inflate(R.layout.city_item, null);
		TextView body_text = (TextView)view.findViewById(R.id.body_text);
		body_text.setText(item.getPname());
		
		if (item.isSelected()) {
			body_text.setTextColor(context.getResources().getColor(R.color.pink_color1));
		}else{
			body_text.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}
		
		return view;
	}


	public List<RegionInfoDataBean> getData() {
		return data;
	}


	public void setData(List<RegionInfoDataBean> data) {
		this.data = data;
	}
	
}
