/*
 * A vertical LinearLayout that builds one row per SaleGoodsDataBean from item_hospital_product.
 * Each row shows an image loaded asynchronously, the title, the current price and the
 * struck-through original price with two decimals, and the booking count. addItems replaces all
 * rows, and a click on a row goes to the registered ItemClickListener with that row's index.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.SaleGoodsDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProductList extends LinearLayout {

	private Context mContext;

	public ProductList(@NonNull Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ProductList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addItems(List<SaleGoodsDataBean> items) {
		// Existing rows are removed first, so repeated calls replace the list; a null or empty
		// list leaves the view empty.
		removeAllViews();
		if (items != null && items.size() > 0) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				SaleGoodsDataBean item = items.get(i);
				addItemView(item, i, len);
			}
		}
	}

	private void addItemView(SaleGoodsDataBean item, int position, int len) {
		View v;
		v = LayoutInflater.from(mContext).inflate(R.layout.item_hospital_product, null);
		final ImageView goods_img = (ImageView) v.findViewById(R.id.goods_img);
		// With no image URL, no load starts and the image view keeps its layout defaults.
		if (StringUtils.isNotEmpty(item.getActivityurl())) {
			loadImage(item.getActivityurl(), goods_img);
		}
		TextView goods_title = (TextView) v.findViewById(R.id.goods_title);
		if (StringUtils.isNotEmpty(item.getTitle())) {
			goods_title.setText(item.getTitle());
		} else {
			// Setting the text explicitly makes an empty title show blank rather than any text
			// from the layout.
			goods_title.setText("");
		}
		TextView goods_now_price = (TextView) v.findViewById(R.id.goods_now_price);
		goods_now_price.setText("¥" + Util.formatNumber(item.getCurprice(), 2, 2));
		TextView goods_old_price = (TextView) v.findViewById(R.id.goods_old_price);
		goods_old_price.setText("¥" + Util.formatNumber(item.getOrigprice(), 2, 2));
		// ORing keeps the paint's existing flags and adds only the strike-through.
		goods_old_price.getPaint().setFlags(goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 横线
		TextView ordered_cnt = (TextView) v.findViewById(R.id.ordered_cnt);
		ordered_cnt.setText("已" + item.getOrdercount() + "人预约");

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after addItems still
				// gets clicks, and while it is null clicks are ignored.
				if (listener != null) listener.onClick(position, v);
			}
		});
		addView(v);
	}

	private ItemClickListener listener;

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		public void onClick(int position, View view);
	}

	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader;
		// The application context must be a GlobalVariable, which owns the shared
		// AsyncImageLoader; otherwise this cast throws.
		asyncImageLoader = ((GlobalVariable) mContext.getApplicationContext()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				// The image view is made visible only once the drawable has arrived.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
