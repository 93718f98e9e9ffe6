/*
 * Lists the sort options of the sale screen in city_item rows. setData stores the given list by
 * reference; the list position is the sort code.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * convertView is ignored: each call inflates a fresh city_item row with no parent, so rows are
 * never recycled.
 */
public class ConditionAdapter extends BaseAdapter {
	/**
	 * Empty until setData, so getCount is 0 before any data arrives. setData only swaps the
	 * reference and does not notify, so the caller must call notifyDataSetChanged.
	 */
	private List<String> data = new ArrayList<String>();
	private Context context;
	private LayoutInflater mInflater;

	public ConditionAdapter(Context context) {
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
		View view = mInflater.inflate(R.layout.city_item, null);
		TextView body_text = (TextView) view.findViewById(R.id.body_text);
		body_text.setText(data.get(position));
		// The text colour is set in code to gray_color1 on every row, over whatever the layout
		// sets.
		body_text.setTextColor(context.getResources().getColor(R.color.gray_color1));
		return view;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
