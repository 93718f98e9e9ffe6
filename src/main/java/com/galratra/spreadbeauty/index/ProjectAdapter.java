/*
 * Lists the project filter of the sale screen (ItemDataBean2 by itemname) in city_item rows.
 * setData stores the given list by reference.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ItemDataBean2;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {
	/**
	 * Empty until setData. The list is held by reference, so callers that change it must call
	 * notifyDataSetChanged themselves.
	 */
	private List<ItemDataBean2> data = new ArrayList<ItemDataBean2>();
	private Context context;
	private LayoutInflater mInflater;

	public ProjectAdapter(Context context) {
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
		// The id is just the position, so it changes whenever items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemDataBean2 item = data.get(position);
		// Each call inflates a new city_item row and ignores convertView.
		View view = mInflater.inflate(R.layout.city_item, null);
		TextView body_text = (TextView) view.findViewById(R.id.body_text);
		// Unlike ItemSecondAdapter, the name is set without an empty check.
		body_text.setText(item.getItemname());
		// gray_color1 is applied in code on each row, overriding the layout's text colour.
		body_text.setTextColor(context.getResources().getColor(R.color.gray_color1));
		return view;
	}

	public List<ItemDataBean2> getData() {
		return data;
	}

	public void setData(List<ItemDataBean2> data) {
		this.data = data;
	}
}
