/*
 * Turns a list of ReceiveMoneyUserBean records into queue rows, inflating one receive_money_item
 * view per record. The list is held by reference and replaced through setData. getCount, getItem
 * and getView all read that same list, so a new list shows only once the view asks the adapter
 * again.
 */
package com.galratra.spreadbeauty.index;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ReceiveMoneyUserBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReceiveMoneyAdapter extends BaseAdapter {

	private Context context;
	private List<ReceiveMoneyUserBean> data = new ArrayList<ReceiveMoneyUserBean>();
	private LayoutInflater mInflater;

	public ReceiveMoneyAdapter(Context context) {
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

		ReceiveMoneyUserBean item = data.get(position);
		convertView = mInflater.inflate(R.layout.receive_money_item, null);

		TextView linup_num = (TextView) convertView
				.findViewById(R.id.linup_num);
		linup_num.setText(item.getPosition() + "");

		TextView price_text = (TextView) convertView
				.findViewById(R.id.price_text);

		// The pattern "#" prints no fraction digits and rounds with DecimalFormat's default
		// half-even mode, so 199.6 shows as 200 and 12.5 as 12.
		DecimalFormat df = new DecimalFormat("#");
		price_text.setText("排队金额 " + df.format(item.getPrice()));

		TextView user_queue = (TextView) convertView
				.findViewById(R.id.user_queue);

		// A remaining count of zero shows the pink awaiting-payment label in place of a number.
		// Any other count is shown in pink inside the sentence.
		if (item.getRemaindcount() == 0) {
			user_queue.setText(Html.fromHtml("<font color=\"#eb4d85\">待打款</font>"));
		} else {
			user_queue.setText(Html.fromHtml("还有"
					+ "<font color=\"#eb4d85\">" + item.getRemaindcount()
					+ "</font>" + "号我得到返钱"));
		}

		return convertView;
	}

	public List<ReceiveMoneyUserBean> getData() {
		return data;
	}

	/**
	 * Takes the caller's list without copying it and without notifying, so the caller must trigger
	 * a redraw for the change to show.
	 */
	public void setData(List<ReceiveMoneyUserBean> data) {
		this.data = data;
	}

}
