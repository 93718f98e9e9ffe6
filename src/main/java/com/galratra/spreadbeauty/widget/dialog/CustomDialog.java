/*
 * Builds a rounded white confirm dialog in code from Builder settings. The dialog has an optional
 * title, a padded content frame, a divider and a row of buttons. The negative button appears only
 * when negative text was given. Clicks go to the ClickListener set afterwards. The content frame
 * is kept in a field so that setCustomView can swap its content later.
 */
package com.galratra.spreadbeauty.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog built in code: a title, a text or custom content, and negative and positive
 * buttons. The buttons only call the ClickListener; callers dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

	/**
	 * The buttons call these methods and never dismiss the dialog.
	 */
	public interface ClickListener {
		void onConfirmClick();

		void onCancelClick();
	}

	public static class Builder {
		private final Context context;
		private final String title;
		private final String positiveText;
		private String content;
		private String negativeText;
		/**
		 * A colour resource left at 0 means the default colour.
		 */
		private int contentColorRes;
		private int positiveColorRes;
		private int negativeColorRes;

		public Builder(Context context, String title, String positive) {
			this.context = context;
			this.title = title;
			this.positiveText = positive;
		}

		/**
		 * Looks up both strings at once with this context.
		 */
		public Builder(Context context, int titleRes, int positiveRes) {
			this(context, context.getString(titleRes), context.getString(positiveRes));
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder contentColorRes(int colorRes) {
			this.contentColorRes = colorRes;
			return this;
		}

		public Builder positiveColorRes(int colorRes) {
			this.positiveColorRes = colorRes;
			return this;
		}

		public Builder negativeText(String text) {
			this.negativeText = text;
			return this;
		}

		public Builder negativeText(int textRes) {
			return negativeText(context.getString(textRes));
		}

		public Builder negativeColorRes(int colorRes) {
			this.negativeColorRes = colorRes;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current settings.
		 */
		public CustomDialog build() {
			return new CustomDialog(this);
		}
	}

	private final FrameLayout contentFrame;
	private ClickListener clickListener;

	private CustomDialog(Builder b) {
		super(b.context);
		Context context = b.context;
		// Window features must be requested before setContentView, which comes at the end of the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is made transparent so that only the rounded white background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(6 * density);
		root.setBackgroundDrawable(bg);
		// On a screen 1080 px wide, the minimum width is 864 px.
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

		// A null or empty title adds no title view at all.
		if (!TextUtils.isEmpty(b.title)) {
			TextView titleView = new TextView(context);
			titleView.setText(b.title);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(pad, pad, pad, 0);
			root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		contentFrame = new FrameLayout(context);
		contentFrame.setPadding(pad, pad, pad, pad);
		// Null content leaves the frame empty but padded. An empty string still adds a text view.
		if (b.content != null) {
			TextView contentView = new TextView(context);
			contentView.setText(b.content);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			contentView.setGravity(Gravity.CENTER);
			// At 0, the content keeps the TextView's default text colour.
			if (b.contentColorRes != 0) {
				contentView.setTextColor(context.getResources().getColor(b.contentColorRes));
			}
			contentFrame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(context);
		divider.setBackgroundColor(0xFFDDDDDD);
		// The divider is one pixel high, whatever the density.
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Without negative text, the positive button is the only weighted child and takes the full
		// width.
		if (b.negativeText != null) {
			TextView negative = makeButton(context, b.negativeText, b.negativeColorRes, pad);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read when the button is clicked, so it may be set after
					// build. If it is null, the click does nothing.
					if (clickListener != null) {
						clickListener.onCancelClick();
					}
				}
			});
			// The weights are 1 and 1 on zero widths, so the two buttons split the row equally
			// around the one-pixel line.
			buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			View line = new View(context);
			line.setBackgroundColor(0xFFDDDDDD);
			buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		TextView positive = makeButton(context, b.positiveText, b.positiveColorRes, pad);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirmClick();
				}
			}
		});
		buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private static TextView makeButton(Context context, String text, int colorRes, int pad) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		// Vertical padding is three quarters of pad: at density 2, pad is 32 px, so each side gets
		// 24 px.
		button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
		// At 0, the button text is black.
		button.setTextColor(colorRes != 0 ? context.getResources().getColor(colorRes) : Color.BLACK);
		return button;
	}

	/** Replaces the content with view (for example a picker). */
	public void setCustomView(View view) {
		// Also removes the text view that the content setting may have added.
		contentFrame.removeAllViews();
		contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}
}
