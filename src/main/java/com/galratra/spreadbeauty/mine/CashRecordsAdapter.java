/*
 * Adapter for the withdrawal list. Each row shows the item's price twice, in two formatted HTML
 * string resources, plus its return time. setData replaces the list reference wholesale, so the
 * caller must attach or refresh the adapter afterwards. The activity does this by calling
 * setAdapter right after setData.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CashRecordsItemBean;
import com.galratra.spreadbeauty.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * @Description: 提现记录列表的适配器
 */

public class CashRecordsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private ArrayList<CashRecordsItemBean> data = new ArrayList<CashRecordsItemBean>();

	public CashRecordsAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CashRecordsItemBean item = data.get(position);
		convertView = mInflater.inflate(R.layout.item_cash_records, null);

		// 使用DecimalFormat
		DecimalFormat df = new DecimalFormat("0");
		
		TextView tv_queue_cash = (TextView) convertView
				.findViewById(R.id.tv_queue_cash);
		// The rounded price fills the resource's format argument. The result is parsed as HTML, so
		// the resource may carry markup.
		String queueCash = parent.getContext().getResources().getString(R.string.txt_queue_cash, df.format(item
				.getPrice()));
		tv_queue_cash.setText(Html
				.fromHtml(queueCash));

		TextView tv_records_cash = (TextView) convertView
				.findViewById(R.id.tv_records_cash);
		String recordsCash = parent.getContext().getResources().getString(R.string.txt_records_cash, df.format(item
				.getPrice()));
		tv_records_cash.setText(Html
				.fromHtml(recordsCash));
		
		TextView tv_records_time = (TextView) convertView
				.findViewById(R.id.tv_records_time);
		// The return time is converted by Util.changeDate with the pattern yyyy-MM-dd.
		tv_records_time
				.setText(Util.changeDate(item.getReturntime(), "yyyy-MM-dd"));

		return convertView;
	}

	public ArrayList<CashRecordsItemBean> getData() {
		return data;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in the
	 * adapter.
	 */
	public void setData(ArrayList<CashRecordsItemBean> data) {
		this.data = data;
	}

}
