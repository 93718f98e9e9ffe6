/*
 * Renders hospital rows with logo, name, qualification and address from string-keyed maps. On a
 * tap it decides whether the list is being used to pick a hospital or to browse. In pick mode, the
 * chosen hospital's id and name go back to the caller as an OK result and the list closes.
 * Otherwise HospitalDetailActivity opens for that hospital. Each getView call inflates a fresh
 * row, and images come through the application's shared AsyncImageLoader.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class HospitalListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();

	public HospitalListAdapter(Context context){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// Because each call inflates a fresh row, the GONE set below never carries into another
		// hospital's row.
		View view = mInflater.inflate(R.layout.hospital_list_item, null);
		
		ImageView avatar = (ImageView)view.findViewById(R.id.hospital_avatar);
		if (StringUtils.isNotEmpty((String)item.get("avatar"))){
			loadImage((String)item.get("avatar"), avatar);
		}
		
		TextView name = (TextView)view.findViewById(R.id.hospital_name);
		if (StringUtils.isNotEmpty((String)item.get("name"))){
			name.setText((String)item.get("name"));
		}
		
		TextView level = (TextView)view.findViewById(R.id.hospital_level);
		// An empty qualification removes the line entirely, while an empty address only leaves the
		// layout's default text.
		if (StringUtils.isNotEmpty((String)item.get("qualification"))){
			level.setText("资质：" + item.get("qualification"));
		}else{
			level.setVisibility(View.GONE);
		}
		
		TextView address = (TextView)view.findViewById(R.id.hospital_address);
		if (StringUtils.isNotEmpty((String)item.get("address"))){
			address.setText("地址：" + item.get("address"));
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the adapter was created with a HospitalListActivity.
				if (context instanceof HospitalListActivity){
					// Only the presence of the chooseHospital extra counts, not its value.
					boolean isChooseHospital = ((HospitalListActivity)context).getIntent().hasExtra("chooseHospital");
					if (isChooseHospital){
						Intent it = new Intent();
						// The picked hospital goes back under the hospital_id and hospital_name
						// keys, while browse mode passes the id as hid.
						it.putExtra("hospital_id", (String)item.get("hid"));
						it.putExtra("hospital_name", (String)item.get("name"));
						((HospitalListActivity)context).setResult(Activity.RESULT_OK,it);
						((HospitalListActivity)context).finish();
					}else{
						Intent it = new Intent(context,HospitalDetailActivity.class);
						it.putExtra("hid", (String) item.get("hid"));
						context.startActivity(it);
					}
					
				}
			}
		});
		
		return view;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	private void loadImage(String url, final ImageView imageView){
        // Requires an Activity context whose application is GlobalVariable; any other context
        // throws on the cast.
        AsyncImageLoader asyncImageLoader = ((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
            	// Makes the view visible first, so an image slot hidden in the layout appears once
            	// its image loads.
            	imageView.setVisibility(View.VISIBLE);
            	imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
