/*
 * Binds the order maps built by MyOrderActivity to list rows, showing the hospital, the project or
 * product with its prices, and two status-driven buttons. getView picks content by whether the row
 * has a product_id, and it shows the cancel button from cancancel and picks the action button's
 * label and target from lineup_status. Cancel taps go back to the owning activity as a what 4000
 * message whose arg1 is the row position, while action taps open the queue, evaluation or order
 * detail screens directly.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Replaced by reference in setData; callers must notify or rebind after changing it.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
	/**
	 * The owning activity's handler, the only route by which a cancel tap reaches the confirm
	 * dialog.
	 */
	private Handler mHandler;
	
	public MyOrderAdapter(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
		mInflater = LayoutInflater.from(this.context);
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
		// Position doubles as the id, which MyOrderActivity uses to index adapterData on item
		// click.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// A new row view is inflated on every call, so nothing set for one row can show up on
		// another.
		convertView = mInflater.inflate(R.layout.my_order_item, null);
		
		//医院名称
		TextView hospital_name = (TextView) convertView.findViewById(R.id.hospital_name);
		if (StringUtils.isNotEmpty((String) item.get("hospitalname"))) {
			hospital_name.setText((String) item.get("hospitalname"));
		}
		
		// Rows without a product id are plain hospital appointments: they show the formatted
		// spnames and the hospital avatar, and leave the price views as the layout has them.
		if (item.get("product_id")==null||TextUtils.isEmpty(item.get("product_id").toString())) {
		
			//具体项目
			TextView project_content = (TextView) convertView.findViewById(R.id.project_content);
			project_content.setText(Util.ShowNameStyle((String) item.get("spnames")));
	
			//具体项目图片
			ImageView project_img = (ImageView) convertView.findViewById(R.id.project_img);
			if (StringUtils.isNotEmpty((String) item.get("hospitalavadar"))) {
				loadImage((String) item.get("hospitalavadar"), project_img);
			}
		
		} else {
			TextView project_content = (TextView) convertView.findViewById(R.id.project_content);
			if (StringUtils.isNotEmpty((String) item.get("product_title"))) {
				project_content.setText((String) item.get("product_title"));
			}
			
			ImageView project_img = (ImageView) convertView.findViewById(R.id.project_img);
			if (StringUtils.isNotEmpty((String) item.get("product_url"))) {
				loadImage((String) item.get("product_url"), project_img);
			}
			
			TextView project_old_price = (TextView) convertView.findViewById(R.id.project_old_price);
			// The original price is struck through with the paint flag; both prices are read as
			// Double values from the map.
			project_old_price.setText("¥"+Util.formatNumber((Double) item.get("product_origprice"),2,2));
			project_old_price.getPaint().setFlags(project_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			TextView project_now_price = (TextView) convertView.findViewById(R.id.project_now_price);
			project_now_price.setText("¥"+Util.formatNumber((Double) item.get("product_curprice"),2,2));
		}
		
		final int lineup_status = (Integer) item.get("lineup_status");
		TextView evaluation_btn = (TextView) convertView.findViewById(R.id.evaluation_btn);
		final TextView cancel_appoint_btn = (TextView) convertView.findViewById(R.id.cancel_appoint_btn);
		int cancancel = (Integer) item.get("cancancel");
		// Only cancancel 1 shows the cancel button; every other value makes it INVISIBLE, keeping
		// its space in the row.
		if (1 == cancancel) {
		    	cancel_appoint_btn.setVisibility(View.VISIBLE);
		} else if ( cancancel == 0) {
		    	cancel_appoint_btn.setVisibility(View.INVISIBLE);
		} else {
		    	cancel_appoint_btn.setVisibility(View.INVISIBLE);
		}
		
		// Statuses 2, 4, 5 and 7 enable the button and match a target in the click handler below;
		// 1, 3 and 6 show a label but disable it, and any other value leaves the layout's default
		// button.
		switch(lineup_status) {
			case 1:
				evaluation_btn.setText(R.string.my_order_button1);
				evaluation_btn.setEnabled(false);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
			case 2:
				evaluation_btn.setText(R.string.my_order_button2);
				evaluation_btn.setEnabled(true);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
			case 3:
				evaluation_btn.setText(R.string.my_order_button3);
				evaluation_btn.setEnabled(false);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
			case 4:
			case 5:
				evaluation_btn.setText(R.string.my_order_button5);
				evaluation_btn.setEnabled(true);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
			case 6:
				evaluation_btn.setText(R.string.my_order_button6);
				evaluation_btn.setEnabled(false);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
			case 7:
				evaluation_btn.setText(R.string.my_order_button7);
				evaluation_btn.setEnabled(true);
				evaluation_btn.setTextColor(context.getResources().getColor(R.color.white_color));
				break;
		}

		cancel_appoint_btn.setText("取消预约");
		cancel_appoint_btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        Message msg = new Message();
		        msg.what = 4000;
		        msg.arg1 = position;
		        // The activity stores arg1 as cancel_pos and shows the confirm dialog; the adapter
		        // never cancels anything itself.
		        mHandler.sendMessage(msg);
		    }
		});
		
		evaluation_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The status is the value captured when the row was bound, so a stale row opens
				// the screen for its old status until the list is rebuilt.
				switch(lineup_status) {
					case 2:	//跳转至排队信息
						// The queue and evaluation screens get the same extras, including the row
						// position and the lineup flags as plain ints.
						it.setClass(context, QueueInfoActivity.class);
						it.putExtra("oid", (String) item.get("oid"));
						it.putExtra("h_id", (String) item.get("hid"));
						it.putExtra("h_name", (String) item.get("hospitalname"));
						it.putExtra("h_avatar", (String) item.get("hospitalavadar"));
						it.putExtra("position", position);
						it.putExtra("iflineup", ((Integer) item.get("iflineup")).intValue());
						it.putExtra("lineup_status", ((Integer) item.get("lineup_status")).intValue());
						context.startActivity(it);
						break;
					case 4:
					case 5:
						it.setClass(context, EvaluationHospitalActivity.class);
						it.putExtra("oid", (String) item.get("oid"));
						it.putExtra("h_id", (String) item.get("hid"));
						it.putExtra("h_name", (String) item.get("hospitalname"));
						it.putExtra("h_avatar", (String) item.get("hospitalavadar"));
						it.putExtra("position", position);
						it.putExtra("iflineup", ((Integer) item.get("iflineup")).intValue());
						it.putExtra("lineup_status", ((Integer) item.get("lineup_status")).intValue());
						context.startActivity(it);
						break;
					case 7:
						// Order detail needs only the order id.
						it.setClass(context, OrderDetailActivity.class);
						it.putExtra("oid", (String) item.get("oid"));
						context.startActivity(it);
						break;
				}
			}
		});
		
		return convertView;
	}
	
	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * Context must be an Activity whose Application is GlobalVariable, as the shared
	 * AsyncImageLoader is reached through it; the image view is made visible only once a drawable
	 * arrives.
	 */
	private void loadImage (String url, final ImageView imageView) {
		((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

}
