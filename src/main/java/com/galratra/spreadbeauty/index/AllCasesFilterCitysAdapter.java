/*
 * Lists city names for the filter screen and keeps exactly one marked. Each tap clears isChecked
 * on every entry, sets it on the tapped one, records its position and sends what 4000 through the
 * handler it was given, so the owner can read getSelectItemPosition and redraw. The checked entry
 * is drawn in pink_color1, the rest in gray_color1.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CityListDataBean;

import java.util.ArrayList;
import java.util.List;

public class AllCasesFilterCitysAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CityListDataBean> data = new ArrayList<CityListDataBean>();
	private Handler mHandler;
	/**
	 * Position of the last tapped row; it stays 0 until a tap, whichever entry was marked
	 * beforehand.
	 */
	private int select_position = 0;

	public AllCasesFilterCitysAdapter(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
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
		final CityListDataBean item = data.get(position);
		final int pos = position;
		// Each call inflates a fresh row, so the listener below captures this row's own item and
		// pos.
		View view = mInflater.inflate(R.layout.all_cases_filter_item, null);
		TextView text_name = (TextView) view.findViewById(R.id.text_name);
		text_name.setText(item.getCname());
		
		if(item.getIsChecked() == 1) {
			text_name.setTextColor(context.getResources().getColor(R.color.pink_color1));
		} else {
			text_name.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every flag before setting one keeps a single checked entry; the flags
				// sit on the beans, so the owner's list sees them.
				int len = data.size();
				for(int i = 0; i < len; i++) {
					data.get(i).setIsChecked(0);
				}
				
				item.setIsChecked(1);
				
				select_position = pos;
				
				mHandler.sendEmptyMessage(4000);
			}
		});

		return view;
	}

	public int getSelectItemPosition() {
		return this.select_position;
	}

	public List<CityListDataBean> getData() {
		return this.data;
	}

	/**
	 * Keeps the caller's list by reference, so flag changes made on tap show in the caller's list
	 * too.
	 */
	public void setData(List<CityListDataBean> data) {
		this.data = data;
	}
}
