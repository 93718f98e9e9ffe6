/*
 * A fragment whose whole view is a TextView that shows an advertisement image as its background; a
 * tap opens HomeWebView with the ad's link. The image address and link come from the arguments
 * bundle under src and url, so the fragment must be created with arguments set. The image is
 * fetched through the application's shared AsyncImageLoader and applied when it arrives.
 */
package com.galratra.spreadbeauty.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.widget.HomeWebView;

import org.apache.commons.lang.StringUtils;

public class AdFragment extends Fragment {
    
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String src = getArguments().getString("src");
		final String url = getArguments().getString("url");
		TextView tv = new TextView(getActivity());
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // A blank or missing link makes the tap do nothing.
				 if(StringUtils.isNotBlank(url)){
					Intent it = new Intent(getActivity(), HomeWebView.class);
			    	it.putExtra("url", url);
			    	startActivity(it);
				 }
			}
		});
		loadImage(getActivity(),src, tv);
		return tv;
	}
	
	/**
	 * The context must be an Activity whose application is GlobalVariable, or the casts fail.
	 */
	private void loadImage(Context context, final String url, final TextView textView){
		((GlobalVariable)((Activity) context).getApplication()).getAsyncImageLoader()
		.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				textView.setVisibility(View.VISIBLE);
				textView.setBackgroundDrawable(imageDrawable);
			}
		});
	}
}
