/*
 * Adapts a list of doctor beans into rows showing each avatar and name. getView inflates a new row
 * per position, starts an asynchronous avatar load and sets the name text. The image loader is
 * taken from the application object, so the context must be an Activity whose application is a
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
import com.galratra.spreadbeauty.bean.DoctorListDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoctorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Starts empty so getCount is 0 before setData; after that the adapter holds the caller's list
     * itself, not a copy.
     */
    private List<DoctorListDataBean> data = new ArrayList<DoctorListDataBean>();

    /**
     * The context must be an Activity, because loadImage casts it to reach the application.
     */
    public ChooseDoctorAdapter(Context context){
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
        final DoctorListDataBean item = data.get(position);

        // A fresh row is inflated on each call with no parent attached.
        View view = mInflater.inflate(R.layout.choose_doctor_item, null);

        ImageView doctor_img = (ImageView)view.findViewById(R.id.doctor_img);
        // The avatar string goes to the loader without any empty check, unlike rows that fall back
        // to a default image.
        loadImage(item.getAvatar(), doctor_img);

        TextView doctor_name = (TextView)view.findViewById(R.id.doctor_name);
        doctor_name.setText(item.getName());

        return view;
    }

    public List<DoctorListDataBean> getData() {
        return data;
    }

    /**
     * Replaces the list reference only; the caller must attach or refresh the adapter to show it.
     */
    public void setData(List<DoctorListDataBean> data) {
        this.data = data;
    }

    /**
     * The callback makes the view visible and sets the drawable once the loader from
     * GlobalVariable delivers it.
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
