/*
 * Renders sale listings held as string-keyed maps into list rows and opens a detail page when a
 * row is tapped. getView reads each map by fixed keys, fills image, title, hospital, queue tip,
 * both prices and order count, then attaches the click handler. Row images load asynchronously
 * through the loader held by the application object, so the adapter's context must be an Activity
 * whose application is a GlobalVariable. setData swaps the backing list without notifying the list
 * view.
 */
package com.galratra.spreadbeauty.sale;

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
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class SaleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Starts empty, so getCount is 0 until setData replaces this reference with the caller's own
     * list, which is then shared rather than copied.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    /**
     * The context is kept both for starting the detail activity and for loadImage, which casts it
     * to Activity.
     */
    public SaleAdapter(Context context){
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
        final HashMap<String, Object> item = data.get(position);

        // Each call inflates a fresh row with no parent, so every row gets its own view and its
        // own click listener bound to its item.
        View view = mInflater.inflate(R.layout.sale_goods_item, null);

        ImageView goods_img = (ImageView)view.findViewById(R.id.goods_img);
        // A missing or empty banner shows the default image instead of starting a load.
        if(StringUtils.isNotEmpty((String)item.get("banner"))){
            loadImage((String)item.get("banner"), goods_img);
        }else{
            goods_img.setImageResource(R.drawable.default_img_large);
        }

        TextView goods_title = (TextView)view.findViewById(R.id.goods_title);
        if(StringUtils.isNotEmpty((String)item.get("title"))){
            goods_title.setText((String)item.get("title"));
        }else{
            goods_title.setText("");
        }

        TextView hospital_name = (TextView)view.findViewById(R.id.hospital_name);
        // The name gets a translucent black backing (alpha 100 of 255); INVISIBLE rather than GONE
        // keeps the row layout the same when there is no hospital.
        if(StringUtils.isNotEmpty((String)item.get("hospital"))) {
            hospital_name.setVisibility(View.VISIBLE);
            hospital_name.setText((String)item.get("hospital"));
            hospital_name.setBackgroundColor(Color.argb(100, 0, 0, 0));
        }else{
            hospital_name.setVisibility(View.INVISIBLE);
        }

        TextView queue_flag_tip = (TextView)view.findViewById(R.id.queue_flag_tip);
        // The map must hold an Integer under this key, since a null unboxes to a
        // NullPointerException; 0 shows the tip, and any other value removes it with GONE.
        if (((Integer)item.get("iflineup")) == 0) {
            queue_flag_tip.setVisibility(View.VISIBLE);
        } else {
            queue_flag_tip.setVisibility(View.GONE);
        }

        TextView goods_now_price = (TextView)view.findViewById(R.id.goods_now_price);
        // Both prices must be stored as Double under curprice and origprice for these casts to
        // succeed.
        goods_now_price.setText("¥"+ Util.formatNumber((Double)(item.get("curprice")), 2, 2));

        TextView goods_old_price = (TextView)view.findViewById(R.id.goods_old_price);
        goods_old_price.setText("¥"+ Util.formatNumber((Double)(item.get("origprice")), 2, 2));

        // Strike-through is added to the existing paint flags, so anti-aliasing stays.
        goods_old_price.getPaint().setFlags(goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView ordered_cnt = (TextView)view.findViewById(R.id.ordered_cnt);
        // The count is concatenated as stored, so a value of 12 appears as "已12人预约".
        ordered_cnt.setText("已" + item.get("ordercount") + "人预约");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a ShareDataBean with a non-blank share URL opens the detail page; any other
                // value, or a blank URL, leaves the tap with no effect.
                if(item.get("shareInfo") instanceof ShareDataBean){
                    ShareDataBean dataBean = (ShareDataBean)item.get("shareInfo");
                    if(StringUtils.isNotBlank(dataBean.getShareUrl())){
                        Intent it = new Intent(SaleAdapter.this.context, SaleDetailActivity.class);
                        it.putExtra("url", dataBean.getShareUrl());
                        it.putExtra("canShare", true);
                        it.putExtra("title", "产品详情");
                        SaleAdapter.this.context.startActivity(it);
                    }
                }
            }
        });

        return view;
    }

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    /**
     * No notifyDataSetChanged happens here, so the caller must refresh the list after replacing
     * the data.
     */
    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    /**
     * The callback runs once the loader delivers the drawable, making the view visible and setting
     * the image; the loader comes from the Activity's application cast to GlobalVariable.
     */
    private void loadImage(String url, final ImageView imageView) {
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        };

        ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader()
                .loadDrawable(url, callback);
    }

}
