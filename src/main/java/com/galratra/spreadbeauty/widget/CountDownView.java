/*
 * Shows a countdown as hours, minutes and seconds, each as two digits. setCountDownGap stores a
 * deadline and starts the Chronometer. On each tick the Chronometer's callback works out the
 * remaining time again from the since-boot clock, so late or missed ticks do not add up to an
 * error. When the time reaches zero the view stops ticking, shows 00 00 00 and calls the listener,
 * once per start.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;

import java.text.DecimalFormat;

public class CountDownView extends FrameLayout implements OnChronometerTickListener {
	private Context mContext;
	private TextView tv_hour, tv_minute;
	private Chronometer tv_second;
	private int hour, minutes, second;
	private CountDownEndListener listener;
	private long mEndSeconds;
	
	public interface CountDownEndListener {
		void onCountDownEnd();
	}
	
	public CountDownView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_count_down, null);
		tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		tv_minute = (TextView) view.findViewById(R.id.tv_minute);
		tv_second = (Chronometer) view.findViewById(R.id.tv_second);
		tv_second.setOnChronometerTickListener(this);
		addView(view);
	}
	
	/**
	 * 
	 * @param endSeconds 秒
	 */
	public void setCountDownGap(long endSeconds) {
		// endSeconds is compared with elapsedRealtime()/1000 on every tick, so it is a deadline on
		// the since-boot clock rather than a length. A 90 s countdown passes
		// elapsedRealtime()/1000 + 90, and a deadline already past ends on the first tick.
		mEndSeconds = endSeconds;
		tv_second.start();
	}
	
	/**
	 * Stops the ticks and zeroes the display without calling the listener.
	 */
	public void clearCountDown() {
		tv_second.stop();
		DecimalFormat df = new DecimalFormat("00");
		tv_hour.setText(df.format(0));
		tv_minute.setText(df.format(0));
		tv_second.setText(df.format(0));
	}

	@SuppressWarnings("deprecation")
	private void updateTime() {
		// 剩余秒数 = 截止时刻（开机以来的秒数）- 当前开机以来的秒数
		long remainingSeconds = mEndSeconds - (SystemClock.elapsedRealtime() / 1000);
		hour = 0;
		minutes = 0;
		second = 0;
		if (remainingSeconds <= 0) {
			hour = 0;
			minutes = 0;
			second = 0;
		} else {
			// Example: 3725 s gives 62 minutes, so hour 1, minutes 2 and second 3725 − 3600 − 120
			// = 5, shown as 01 02 05. 125 s stays under an hour and shows 00 02 05.
			minutes = (int) (remainingSeconds / 60);
			if (minutes < 60) {
				second = (int) (remainingSeconds % 60);
			} else {
				hour = minutes / 60;
				minutes = minutes % 60;
				second = (int) (remainingSeconds - hour * 60 * 60 - minutes * 60);
			}
		}
		DecimalFormat df = new DecimalFormat("00");
		tv_hour.setText(df.format(hour));
		tv_minute.setText(df.format(minutes));
		tv_second.setText(df.format(second));
		if (hour == 0 && minutes == 0 && second == 0) {
			clearCountDown();
			if (listener != null) {
				listener.onCountDownEnd();
			}
		}
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		updateTime();
	}
	
	public void setCountDownEndListener(CountDownEndListener listener) {
		this.listener = listener;
	}

}
