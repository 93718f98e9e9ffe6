/*
 * Makes the grid tall enough to fit all of its rows by replacing the height spec in onMeasure with
 * an exact height built from the item count, the column count, a row height resource and the row
 * spacing.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.galratra.spreadbeauty.R;

public class CancelReasonTableGridView extends GridView {

	public CancelReasonTableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		if (getAdapter() != null && getAdapter().getCount() > 0) {

			// getVerticalSpacing() exists only from Jelly Bean on, so older versions read the
			// spacing from a dimension resource.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Rows are rounded up: 5 items in 2 columns give ceil(2.5) = 3 rows, so height = 3
				// × row height + 2 × spacing.
				int height = (int) (getResources().getDimensionPixelSize(R.dimen.cancel_reason_table_height)
						* Math.ceil(((float) getAdapter().getCount() / getNumColumns()))
						+ (int) (getResources().getDimensionPixelSize(R.dimen.cancel_reason_table_spacing)
						* (Math.ceil(((float) getAdapter().getCount() / getNumColumns())) - 1)));
				expandSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			} else {
				int height = (int) (getResources().getDimensionPixelSize(R.dimen.cancel_reason_table_height)
						* Math.ceil(((float) getAdapter().getCount() / getNumColumns()))
						+ (int) (getVerticalSpacing()
						* (Math.ceil(((float) getAdapter().getCount() / getNumColumns())) - 1)));
				expandSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}

		}

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	
}
