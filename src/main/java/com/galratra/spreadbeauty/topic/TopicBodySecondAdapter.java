/*
 * Row adapter for the sub-item list, drawing each entry's name gray when isSelected is 0 and pink
 * otherwise. It also keeps the pid of the main item whose sub-items it shows, which the picking
 * activity reads back to find the owning bean.
 */
package com.galratra.spreadbeauty.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ItemSecondDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TopicBodySecondAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<ItemSecondDataBean> data = new ArrayList<ItemSecondDataBean>();
	private String pid;//一级主项目id
	public TopicBodySecondAdapter(Context context){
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
		// The id is the position, so click handlers can use it as a list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemSecondDataBean item = data.get(position);
		// A new row is inflated on every call and convertView is never reused.
		View view = mInflater.inflate(R.layout.topic_body_item, null);
		TextView body_text = (TextView) view.findViewById(R.id.body_text);
		if (item.getIsSelected() == 0) {
			body_text.setTextColor(context.getResources().getColor(R.color.gray_color1));
		} else {
			body_text.setTextColor(context.getResources().getColor(R.color.pink_color1));
		}
		
		// An empty name leaves the layout's default text in place.
		if (StringUtils.isNotEmpty(item.getItemname())) {
			body_text.setText(item.getItemname());
		}
		return view;
	}

	public List<ItemSecondDataBean> getData() {
		return data;
	}
	public void setData(List<ItemSecondDataBean> data) {
		// Keeps the caller's list rather than a copy, so changes made by the caller show up after
		// notifyDataSetChanged.
		this.data = data;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPid() {
		return this.pid;
	}

}
