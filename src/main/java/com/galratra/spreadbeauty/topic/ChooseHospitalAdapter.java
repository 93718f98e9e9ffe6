/*
 * Adapts a list of hospital beans into rows showing each avatar and name. getView inflates a new
 * row per position, starts an asynchronous image load and sets the name. The image loader comes
 * from the application object, so the context must be an Activity whose application is a
 * GlobalVariable.
 */
package com.galratra.spreadbeauty.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.HospitalListDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseHospitalAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Starts empty so getCount is 0 until setData; afterwards the caller's list is used directly,
     * not copied.
     */
    private List<HospitalListDataBean> data = new ArrayList<HospitalListDataBean>();

    /**
     * The context must be an Activity because loadImage casts it to reach the application.
     */
    public ChooseHospitalAdapter(Context context){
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
        final HospitalListDataBean item = data.get(position);

        // Each call inflates a fresh row with no parent.
        View view = mInflater.inflate(R.layout.choose_hospital_item, null);

        ImageView hospital_img = (ImageView)view.findViewById(R.id.hospital_img);
        // The avatar URL is passed straight to the loader, with no fallback image when it is
        // empty.
        loadImage(item.getAvatar(), hospital_img);

        TextView hospital_name = (TextView)view.findViewById(R.id.hospital_name);
        hospital_name.setText(item.getName());

        return view;
    }

    public List<HospitalListDataBean> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the caller must set or refresh the adapter for the rows to change.
     */
    public void setData(List<HospitalListDataBean> data) {
        this.data = data;
    }

    /**
     * Once the loader from GlobalVariable delivers the drawable, the callback makes the view
     * visible and sets it.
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
