/*
 * Supplies list rows from ItemDataBean objects, each row a single text label. isChecked chooses
 * the text color (0 gray, otherwise pink), and isSelected chooses the background (0 the selector
 * drawable, otherwise solid pink). setData keeps the caller's list itself rather than a copy.
 */
package com.galratra.spreadbeauty.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ItemDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TopicBodyFirstAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ItemDataBean> data = new ArrayList<ItemDataBean>();

	public TopicBodyFirstAdapter(Context context) {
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
		// Row ids are just positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemDataBean item = data.get(position);
		// A fresh row is inflated on every call and convertView is ignored.
		View view = mInflater.inflate(R.layout.topic_body_item, null);
		TextView body_text = (TextView) view.findViewById(R.id.body_text);

		if (item.getIsChecked() == 0) {
			body_text.setTextColor(context.getResources()
					.getColor(R.color.gray_color1));
		}else{
			body_text.setTextColor(context.getResources()
					.getColor(R.color.pink_color1));
		}
		if (item.getIsSelected() == 0) {
			body_text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pink_color_bg_selector));
		}else{
			body_text.setBackgroundColor(context.getResources().getColor(R.color.pink_color2));
		}

		// An empty or null item name leaves whatever text the layout itself defines.
		if (StringUtils.isNotEmpty(item.getItemname())) {
			body_text.setText(item.getItemname());
		}

		if (StringUtils.isNotEmpty(item.getItemname())) {
			body_text.setText(item.getItemname());
		}

		return view;
	}

	public List<ItemDataBean> getData() {
		return data;
	}

	public void setData(List<ItemDataBean> data) {
		this.data = data;
	}

}
