/*
 * Binds the second-level catalogue items to grid cells that show the item name. getItemId returns
 * the position, because ItemAllActivity indexes its list with the id.
 */
package com.galratra.spreadbeauty.index;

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

public class ItemSecondAdapter extends BaseAdapter {
	/**
	 * Empty until setData. setData keeps the caller's list by reference and does not notify, and
	 * the list must not be null because getCount calls size on it.
	 */
	private List<ItemSecondDataBean> data = new ArrayList<ItemSecondDataBean>();
	private LayoutInflater mInflater;

	public ItemSecondAdapter(Context context) {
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
		ItemSecondDataBean item = data.get(position);
		// A new cell is inflated on every call and convertView is not reused, so no view carries
		// over data from another position.
		View view = mInflater.inflate(R.layout.item_second_table_item, null);
		TextView item_name = (TextView) view.findViewById(R.id.item_name);
		// An empty or null name leaves the cell with its layout's own text; since cells are never
		// recycled, this cannot show a stale name.
		if (StringUtils.isNotEmpty(item.getItemname())) {
			item_name.setText(item.getItemname());
		}
		return view;
	}

	public List<ItemSecondDataBean> getData() {
		return data;
	}

	public void setData(List<ItemSecondDataBean> data) {
		this.data = data;
	}
}
