/*
 * Adapts a list of notice items to ListView rows showing the title, the content and the creation
 * date formatted as yyyy-MM-dd. The backing list starts empty and is swapped through setData.
 */
package com.galratra.spreadbeauty.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.NoticeListItemBean;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<NoticeListItemBean> data;
	
	public NoticeAdapter(Context context) {
		data = new ArrayList<NoticeListItemBean>();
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
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeListItemBean item = data.get(position);
		// A new row is inflated on every call, and convertView is not reused.
		View view = mInflater.inflate(R.layout.item_notice_list, null);
		TextView tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
		tv_notice_title.setText(item.getTitle());
		TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
		tv_notice_content.setText(item.getContent());
		TextView tv_notice_time = (TextView) view.findViewById(R.id.tv_notice_time);
		tv_notice_time.setText(Util.changeDate(item.getCreatetime(), "yyyy-MM-dd"));
		return view;
	}


	/**
	 * Returns the live list, so items added through it show after notifyDataSetChanged.
	 */
	public ArrayList<NoticeListItemBean> getData() {
		return data;
	}
	/**
	 * Replaces the list without notifying; callers must call notifyDataSetChanged to redraw. A
	 * null list makes getCount throw.
	 */
	public void setData(ArrayList<NoticeListItemBean> data) {
		this.data = data;
	}

}
