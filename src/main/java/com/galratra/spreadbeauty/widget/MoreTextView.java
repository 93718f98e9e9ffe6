/*
 * A vertical layout that clips its text to maxLine lines, with a right-aligned "show more" label
 * that animates the text open. The constructor adds both children, styles the text from
 * attributes, and then attaches the tap handler to child 1, the label, in that order. setText
 * measures the text at the width given by attribute index 4 to count its lines, then sizes it for
 * an OPEN or CLOSE status. The isExpand flag is shared by the tap handler, setText and
 * updateExpandStatus.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;

public class MoreTextView extends LinearLayout {

	public final static int CLOSE = 0;
	public final static int OPEN = 1;

	private ExpandListener mListener;
	// Read by the toggle's tap; setText and updateExpandStatus set it from the status they show.
	private boolean isExpand;

	protected TextView contentView;
	protected TextView expandView;

	private int width;
	/**
	 * The width setText measures at; it comes from attribute index 4 and falls back to
	 * defaultWidth, which is 0.
	 */
	private int contentTextWidth;

	/**
	 * Lines shown while collapsed, read from attribute index 2; the default is 3.
	 */
	protected int maxLine;

	public int defaultTextColor = 0xFF000000;
	/**
	 * Used as a pixel fallback by getDimensionPixelSize, so it means 12px.
	 */
	public int defaultTextSize = 12;
	public int defaultLine = 3;
	public int defaultWidth = 0;
	private boolean initFlag = true;

	protected String text;

	protected int textColor;
	protected float textSize;

	private final Context mContext;

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		initalize();
		initWithAttrs(context, attrs);
		bindListener();
	}

	protected void initWithAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MoreTextStyle);
		// Indices as read here: 0 size, 1 color, 2 line limit, 3 text, 4 measuring width.
		int textColor = a.getColor(1, defaultTextColor);
		textSize = a.getDimensionPixelSize(0, defaultTextSize);
		maxLine = a.getInt(2, defaultLine);
		text = a.getString(3);
		contentTextWidth = a.getDimensionPixelSize(4, defaultWidth);
		bindTextView(textColor, textSize, maxLine, text);
		// Recycling returns the TypedArray for reuse, so it must be the last access.
		a.recycle();
	}

	protected void initalize() {
		setOrientation(VERTICAL);
		setGravity(Gravity.LEFT);

		// 初始化内容显示TextView
		contentView = new TextView(getContext());
		// The content is child 0; bindListener relies on the label being child 1.
		addView(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 初始化收展TextView
		expandView = new TextView(getContext());
		int padding = dip2px(getContext(), 5);
		expandView.setPadding(padding, padding, padding, padding);
		expandView.setText("显示更多");
		expandView.setTextColor(getResources().getColor(R.color.pink_color1));
		LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// Aligns the label to the right edge of the vertical layout.
		llp.gravity=Gravity.RIGHT;
		addView(expandView, llp);

	}

	protected void bindTextView(int color, float size, int line, String text) {
		contentView.setTextColor(color);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		contentView.setText(text);
	}

	/**
	 * 根据maxLine，设置在内容超过maxLine的情况下，对内容和收展TextView进行布局
	 */
	private void setContentView() {
		// Measures at this view's width with an unbounded height, so getLineCount counts the whole
		// text before the clamp below.
		int myWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.EXACTLY);
		int myHeightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		measureChild(contentView, myWidthSpec, myHeightSpec);

		if (contentView.getLineCount() > maxLine) {
			contentView.setHeight(contentView.getLineHeight() * maxLine);
		}

		Log.e("=====", "width : " + getWidth() + "linecount"
				+ contentView.getLineCount());

		expandView
				.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE
						: View.GONE);
	}

	/** 用于绑定内容收展的事件 */
	protected void bindListener() {

		// Child 1 is the label added second in initalize.
		getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips first, so it now holds the state being entered.
				isExpand = !isExpand;
				// Clearing first lets getHeight report the height where an unfinished animation
				// stopped.
				contentView.clearAnimation();
				final int startValue = contentView.getHeight();
				final int delta;
				if (isExpand) {
					// Opening target is every line: 6 lines of 30px from a 90px start give delta
					// 180 - 90 = 90.
					delta = contentView.getLineHeight()
							* contentView.getLineCount() - startValue;

					expandView.setVisibility(View.GONE);
					if (mListener != null) {
						mListener.onExpand();
					}
				} else {
					// Closing target is maxLine lines, so delta is negative when shrinking from a
					// taller height.
					delta = contentView.getLineHeight() * maxLine - startValue;
				}

				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						// Height moves linearly over the 350ms; at interpolatedTime 0.25 with
						// start 90 and delta 90 it is 112px after the int cast.
						contentView
								.setHeight((int) (startValue + delta * interpolatedTime));
					}
				};

				animation.setDuration(350);
				contentView.startAnimation(animation);
			}
		});
	}

	public TextView getTextView() {
		return contentView;
	}

	public void setText(CharSequence charSequence, int status) {
		contentView.setText(charSequence);

		// Uses the attribute width, not getWidth, so lines can be counted before this view is laid
		// out; with the attribute absent the width is 0.
		int myWidthSpec = MeasureSpec.makeMeasureSpec(contentTextWidth,
				MeasureSpec.EXACTLY);
		int myHeightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		measureChild(contentView, myWidthSpec, myHeightSpec);
		// Syncing the flag means the next tap moves away from the status shown here.
		isExpand = status == OPEN;
		if (status == OPEN) {
			int newH = contentView.getLineHeight() * contentView.getLineCount();
			contentView.setHeight(newH);
			expandView.setVisibility(View.GONE);
		} else if (status == CLOSE) {
			// More lines than allowed: clamp to maxLine × line height and show the label.
			if (contentView.getLineCount() > maxLine) {
				int newH = contentView.getLineHeight() * maxLine;
				contentView.setHeight(newH);
				expandView.setVisibility(View.VISIBLE);
			} else {
				// Clears a height fixed for earlier, longer text, so the text wraps its content.
				contentView.setMinLines(0);
				contentView.setMaxLines(Integer.MAX_VALUE);
				expandView.setVisibility(View.GONE);
			}

		}
		Log.e("=====", contentView.getLineCount() + "");
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up: 5dp at density 2.0 gives 10.5 and truncates to 10px.
		return (int) (dpValue * scale + 0.5f);

	}

	/** 展开或收起更多 */
	public void updateExpandStatus(final int status) {
		// Runs later on the UI thread, after the pending layout, using the line count at that
		// time.
		this.post(new Runnable() {

			@Override
			public void run() {
				int newH = 0;
				isExpand = status == OPEN;
				if (status == OPEN) {
					newH = contentView.getLineHeight()
							* contentView.getLineCount();

				} else if (status == CLOSE) {
					newH = contentView.getLineHeight() * maxLine;
				}
				// A status other than OPEN or CLOSE leaves newH at 0, so the height is set to 0.
				contentView.setHeight(newH);
				expandView
						.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE
								: View.GONE);
			}
		});
	}

	/**
	 * Only one listener is kept; null disables the expand callback.
	 */
	public void setOnExpandListener(ExpandListener l) {
		mListener = l;
	}

	/**
	 * Its onExpand runs only when a tap on the label opens the text.
	 */
	public interface ExpandListener {
		public void onExpand();
	}
}
