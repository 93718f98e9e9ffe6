package com.galratra.spreadbeauty.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading dialog: a bare spinning ProgressBar on a transparent window.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
	}

	/**
	 * @param touchAble true lets a touch outside the dialog close it
	 */
	public void setTouchAble(boolean touchAble) {
		setCanceledOnTouchOutside(touchAble);
	}
}
