/*
 * Builds one row per UserAwardDataBean, choosing the layout by the item's type: 6 is an object row
 * with a claim button, 7 and 8 share a product row with hospital name, current price and
 * struck-through original price, and any other type uses the object layout with button and overlay
 * hidden. The award status then decides which controls show and whether the image is enabled. The
 * claim button starts PostAddressActivity for a result through the hosting MyAwardActivity,
 * passing the row position so that activity can mark the row claimed. Image clicks open the
 * redirect URL in HomeWebView, and images come from the application's shared AsyncImageLoader.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.UserAwardDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyAwardAdapter extends BaseAdapter {
	/**
	 * Starts empty; setData replaces it with the caller's list, and getData returns that same
	 * list, so changes made through getData show after notifyDataSetChanged. getCount treats null
	 * as empty, so no rows are requested then.
	 */
	private List<UserAwardDataBean> data = new ArrayList<UserAwardDataBean>();
	private Context context;
	private LayoutInflater mInflater;

	public MyAwardAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 根据item的类型加载不同的布局
		final UserAwardDataBean item = data.get(position);
		// convertView is not used: each call inflates a new row, so nothing from an earlier row
		// carries over.
		View view;
		ImageView img;
		TextView name;
		switch (item.getType()) {
		case 6:
			view = mInflater.inflate(R.layout.my_award_item_object, null);
			// 实物奖励
			img = (ImageView) view.findViewById(R.id.object_img);
			name = (TextView) view.findViewById(R.id.object_name);
			final TextView status = (TextView) view
					.findViewById(R.id.object_status_btn);
			final RelativeLayout overdue_status_layout = (RelativeLayout) view
					.findViewById(R.id.overdue_status_layout);

			// The overlay starts hidden; a status outside 0 to 3 leaves it hidden and the button
			// in its layout default state.
			overdue_status_layout.setVisibility(View.GONE);
			status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, PostAddressActivity.class);
					it.putExtra("award_id", item.getAwardid());
					// The position travels to PostAddressActivity so
					// MyAwardActivity.onActivityResult can find this row; the cast means type 6
					// rows need a MyAwardActivity context.
					it.putExtra("position", position);
					((MyAwardActivity) context).startActivityForResult(it, 0);
				}
			});
			// 0为不可领取状态，1为已领取，2为已过期，3为点击领取
			if (item.getAwardstatus() == 0) {
				// Status 0 (not yet claimable) hides the button entirely rather than disabling it.
				status.setVisibility(View.GONE);
				overdue_status_layout.setVisibility(View.GONE);
				img.setEnabled(true);
			} else if (item.getAwardstatus() == 1) {
				status.setText("已领取");
				status.setEnabled(false);
				overdue_status_layout.setVisibility(View.VISIBLE);
				img.setEnabled(false);
			} else if (item.getAwardstatus() == 2) {
				status.setText("已过期");
				status.setEnabled(false);
				overdue_status_layout.setVisibility(View.VISIBLE);
				img.setEnabled(false);
			} else if (item.getAwardstatus() == 3) {
				status.setText("点击领取");
				status.setEnabled(true);
				overdue_status_layout.setVisibility(View.GONE);
				img.setEnabled(true);
			}
			break;
		case 7:
			// 单品的样式
			view = mInflater.inflate(R.layout.my_award_item_product, null);
			img = (ImageView) view.findViewById(R.id.product_img);
			name = (TextView) view.findViewById(R.id.product_name);
			final TextView status1 = (TextView) view
					.findViewById(R.id.product_status);

			final RelativeLayout overdue_status_layout1 = (RelativeLayout) view
					.findViewById(R.id.overdue_status_layout);
			// For product rows only status 2 (expired) changes anything: the status label and
			// overlay show and the image is disabled; every other status shows a plain row.
			if (item.getAwardstatus() == 2) {
				status1.setVisibility(View.VISIBLE);
				overdue_status_layout1.setVisibility(View.VISIBLE);
				img.setEnabled(false);
			} else {
				status1.setVisibility(View.GONE);
				overdue_status_layout1.setVisibility(View.GONE);
				img.setEnabled(true);
			}

			// 医院名称
			TextView hospital_name = (TextView) view
					.findViewById(R.id.product_hospital_name);
			// The semi-transparent black background (alpha 100 of 255) is applied only when a
			// hospital name exists; otherwise the layout default stays.
			if (StringUtils.isNotEmpty(item.getHname())) {
				hospital_name.setText(item.getHname());
				hospital_name.setBackgroundColor(Color.argb(100, 0, 0, 0));
			}
			// 当前价格
			TextView product_currect_price = (TextView) view
					.findViewById(R.id.product_currect_price);
			product_currect_price.setText("¥" + Util.formatNumber(item.getCurprice(), 2, 2));
			// 原始价格
			TextView product_old_price = (TextView) view
					.findViewById(R.id.product_old_price);
			product_old_price.setText("¥" + Util.formatNumber(item.getOriprice(), 2, 2));
			// Strike-through is added to the flags the paint already had.
			product_old_price.getPaint().setFlags(product_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			break;
		case 8:
			// 套组的样式
			view = mInflater.inflate(R.layout.my_award_item_product, null);
			img = (ImageView) view.findViewById(R.id.product_img);
			name = (TextView) view.findViewById(R.id.product_name);
			final TextView status2 = (TextView) view
					.findViewById(R.id.product_status);

			final RelativeLayout overdue_status_layout2 = (RelativeLayout) view
					.findViewById(R.id.overdue_status_layout);
			if (item.getAwardstatus() == 2) {
				status2.setVisibility(View.VISIBLE);
				overdue_status_layout2.setVisibility(View.VISIBLE);
				img.setEnabled(false);
			} else {
				status2.setVisibility(View.GONE);
				overdue_status_layout2.setVisibility(View.GONE);
				img.setEnabled(true);
			}

			// 医院名称
			TextView hospital_name2 = (TextView) view
					.findViewById(R.id.product_hospital_name);
			if (StringUtils.isNotEmpty(item.getHname())) {
				hospital_name2.setText(item.getHname());
				hospital_name2.setBackgroundColor(Color.argb(100, 0, 0, 0));
			}
			// 当前价格
			TextView product_currect_price2 = (TextView) view
					.findViewById(R.id.product_currect_price);
			product_currect_price2.setText("¥" + Util.formatNumber(item.getCurprice(), 2, 2));
			// 原始价格
			TextView product_old_price2 = (TextView) view
					.findViewById(R.id.product_old_price);
			product_old_price2.setText("¥" + Util.formatNumber(item.getOriprice(), 2, 2));
			product_old_price2.getPaint().setFlags(product_old_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			break;
		default:
			// Unknown types get the object layout with no claim button listener, and both the
			// button and the overlay are hidden.
			view = mInflater.inflate(R.layout.my_award_item_object, null);
			img = (ImageView) view.findViewById(R.id.object_img);
			name = (TextView) view.findViewById(R.id.object_name);
			TextView status3 = (TextView) view
					.findViewById(R.id.object_status_btn);
			status3.setVisibility(View.GONE);
			RelativeLayout overdue_status_layout3 = (RelativeLayout) view
					.findViewById(R.id.overdue_status_layout);
			overdue_status_layout3.setVisibility(View.GONE);
			break;
		}

		// 奖品名称
		if (StringUtils.isNotEmpty(item.getName())) {
			name.setText(item.getName());
		}

		// 加载图片
		if (StringUtils.isNotEmpty(item.getImg())) {
			loadImage(item.getImg(), img);
		}

		// The rule-page listener is attached only when a redirect URL exists, so images without
		// one do nothing when tapped.
		if (StringUtils.isNotEmpty(item.getRedirecturl())) {
			// 点击图片事件：加载领取规则页面
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, HomeWebView.class);
					it.putExtra("url", item.getRedirecturl());
					it.putExtra("title", "领取规则");
					context.startActivity(it);
				}
			});
		}

		return view;
	}

	public List<UserAwardDataBean> getData() {
		return data;
	}

	public void setData(List<UserAwardDataBean> data) {
		this.data = data;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param url
	 *            图片的url
	 * @param imageView
	 *            显示的ImageView
	 */
	private void loadImage(final String url, final ImageView imageView) {
		// The context is cast to Activity and its application to GlobalVariable, so the adapter
		// must be created from an activity of this app.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context)
				.getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The callback writes into the captured ImageView; since rows are never reused,
				// that view still belongs to this item's row.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

}
