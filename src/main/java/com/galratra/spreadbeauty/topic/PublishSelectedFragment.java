/*
 * Shows a full-screen dialog with a transparent background, a close icon and two publish choices,
 * one for a topic and one for a case. Each of the three click handlers passes the tapped view's id
 * to one optional listener, so the host tells the choices apart by id. The listener must be set
 * with setPublishSelectedListener before the user taps; until then, taps do nothing. Dismissal is
 * left to the host.
 */
package com.galratra.spreadbeauty.topic;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;
import com.galratra.spreadbeauty.index.CityAdapter;
import com.galratra.spreadbeauty.index.ProvinceAdapter;

import java.util.ArrayList;

public class PublishSelectedFragment extends DialogFragment {

	private ImageView iv_publish_selected_close;
	private ListView lv_province, lv_city;

	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;

	private ArrayList<RegionInfoDataBean> provinceData;
	private ArrayList<RegionSubInfoDataBean> cityData;

	private PublishSelectedListener mListener;

	private View no_data_layout, have_data_layout;
	private TextView tv_publish_topic;
	private TextView tv_publish_case;

	/**
	 * Attaches an empty arguments bundle at creation, because setArguments is only allowed before
	 * the fragment is attached.
	 */
	public static PublishSelectedFragment getInstance() {
		PublishSelectedFragment dialog = new PublishSelectedFragment();
		Bundle bundle = new Bundle();

		dialog.setArguments(bundle);

		return dialog;
	}

	// 重写super.onCreate(savedInstanceState)和setStyle()方法,
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before the dialog is built, so that the title bar is removed
		// and the transparent theme applies.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTransparent);
	}

	// 在Activity创建之后运行的，你可以在这里重写需要修改的属性，例如透明层等等...
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog's window exists only after the dialog has been created, so its size is
		// changed here rather than in onCreate. MATCH_PARENT in both directions replaces the
		// theme's default wrap-content size, and the transparent drawable removes the default
		// frame, so the inflated layout fills the screen.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().getAttributes().gravity = Gravity.NO_GRAVITY;
	}

	// 重写dialogFragment的onCreateView方法，Inflate你的layout文件，并返回一个对应的View。
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent drops the root element's layout_* attributes, so the window
		// size set in onActivityCreated is what determines the dialog's extent.
		return inflater.inflate(R.layout.layout_publish_selected, null);
	}

	// 在onCreateView这个之后的操作可以写在这个函数当中，不过onCreateView实际上可以写所有的操作
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		iv_publish_selected_close = (ImageView) view
				.findViewById(R.id.iv_publish_selected_close);
		iv_publish_selected_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a listener has been set.
				if (mListener != null) {
					mListener.onClick(v.getId());
				}
			}
		});

		tv_publish_case = (TextView) view.findViewById(R.id.tv_publish_case);
		tv_publish_case.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v.getId());
				}
			}
		});
		
		tv_publish_topic = (TextView) view.findViewById(R.id.tv_publish_topic);
		tv_publish_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v.getId());
				}
			}
		});
	}

	// 重写dialogFragment的onDismiss函数，可以响应关闭事件
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * 接口监听器PublishSelectedListener
	 */
	public interface PublishSelectedListener {
		/**
		 * viewId is the R.id of the tapped view, which is one of iv_publish_selected_close,
		 * tv_publish_case or tv_publish_topic.
		 */
		public void onClick(int viewId);
	}

	/**
	 * 设置自己定义的接口生效
	 * 
	 * @param listener
	 */
	public void setPublishSelectedListener(PublishSelectedListener listener) {
		// Replaces any earlier listener; passing null makes all three views ignore taps.
		this.mListener = listener;
	}
}
