/*
 * Shows hospital names for a filter list with one entry marked at a time. A tap resets isChecked
 * across the whole list, sets it on the tapped bean, saves the position for getSelectItemPosition
 * and sends what 4000 through the given handler so the owner can react and redraw. Marked rows use
 * pink_color1, others gray_color1.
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
import com.galratra.spreadbeauty.bean.HospitalListDataBean;

import java.util.ArrayList;
import java.util.List;

public class AllCasesFilterHospitalAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<HospitalListDataBean> data = new ArrayList<HospitalListDataBean>();
	private Handler mHandler;
	/**
	 * Last tapped position, 0 before any tap.
	 */
	private int select_position = 0;
	
	public AllCasesFilterHospitalAdapter(Context context, Handler mHandler) {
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
		final HospitalListDataBean item = data.get(position);
		final int pos = position;
		// A new row is inflated per call, so each click listener holds its own item and pos.
		View view = mInflater.inflate(R.layout.all_cases_filter_item, null);
		TextView text_name = (TextView)view.findViewById(R.id.text_name);
		text_name.setText(item.getName());
		
		if(item.getIsChecked() == 1) {
			text_name.setTextColor(context.getResources().getColor(R.color.pink_color1));
		}else {
			text_name.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}
		
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resetting all beans first means at most one stays checked after the tap.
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
	
	public List<HospitalListDataBean> getData() {
		return this.data;
	}

	public void setData(List<HospitalListDataBean> data) {
		// Stores the list itself, not a copy; check flags set here are visible to whoever passed
		// it in.
		this.data = data;
	}
}
