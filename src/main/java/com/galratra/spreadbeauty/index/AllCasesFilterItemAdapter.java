/*
 * Shows treatment item names for the filter screen and allows a single marked entry. Tapping a row
 * clears isChecked on all beans, sets it on that bean, stores the row position and sends what 3000
 * through the supplied handler; AllCasesFilterActivity answers 3000 by reading
 * getSelectItemPosition and refreshing. Checked names are pink_color1, unchecked gray_color1.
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
import com.galratra.spreadbeauty.bean.ItemDataBean;

import java.util.ArrayList;
import java.util.List;

public class AllCasesFilterItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ItemDataBean> data = new ArrayList<ItemDataBean>();
	private Handler mHandler;
	/**
	 * Position of the most recent tap; 0 until the user taps.
	 */
	private int select_position = 0;

	public AllCasesFilterItemAdapter(Context context, Handler mHandler) {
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
		final ItemDataBean item = data.get(position);
		final int pos = position;
		// Inflating anew on each call ties every listener to exactly this row's item and pos.
		View view = mInflater.inflate(R.layout.all_cases_filter_item, null);
		TextView text_name = (TextView) view.findViewById(R.id.text_name);
		text_name.setText(item.getItemname());
		if(item.getIsChecked() == 1) {
			text_name.setTextColor(context.getResources().getColor(R.color.pink_color1));
		} else {
			text_name.setTextColor(context.getResources().getColor(R.color.gray_color1));
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All flags are cleared before the tapped one is set, so only one entry is
				// checked.
				int len = data.size();
				for(int i = 0; i < len; i++) {
					data.get(i).setIsChecked(0);
				}
				item.setIsChecked(1);
				
				select_position = pos;
				
				mHandler.sendEmptyMessage(3000);
			}
		});

		return view;
	}

	public int getSelectItemPosition() {
		return this.select_position;
	}

	public List<ItemDataBean> getData() {
		return this.data;
	}

	/**
	 * The list is kept by reference, so flags changed here also change in the caller's list.
	 */
	public void setData(List<ItemDataBean> data) {
		this.data = data;
	}
}
