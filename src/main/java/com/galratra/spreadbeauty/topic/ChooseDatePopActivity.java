package com.galratra.spreadbeauty.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;

import com.galratra.spreadbeauty.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker sheet. 确定 returns RESULT_OK with date_time (the chosen day as unix seconds, a
 * String) and date_text ("yyyy.MM.dd"); 取消 closes without a result.
 */
public class ChooseDatePopActivity extends Activity implements View.OnClickListener {

	private DatePicker date_picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_date_pop);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		date_picker = (DatePicker) findViewById(R.id.date_picker);
		date_picker.setMaxDate(System.currentTimeMillis());
		findViewById(R.id.date_ok_btn).setOnClickListener(this);
		findViewById(R.id.date_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_ok_btn:
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth());
			Intent data = new Intent();
			data.putExtra("date_time", "" + calendar.getTimeInMillis() / 1000);
			data.putExtra("date_text", new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
					.format(calendar.getTime()));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.date_cancel_btn:
			finish();
			break;
		}
	}
}
