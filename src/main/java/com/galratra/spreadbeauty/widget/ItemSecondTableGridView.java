/*
 * Measures the grid at an exact height that fits every row, so it shows all its items at full size
 * instead of scrolling. The height is the number of rows times the item_second_table_height
 * dimension, plus one gap between each pair of rows, where rows = ceil(items / columns).
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.galratra.spreadbeauty.R;

/**
 * 第二级排行板GridView，按条目数与列数计算出完整高度进行测量.
 */
public class ItemSecondTableGridView extends GridView {

    public ItemSecondTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter or no items, the offered height is kept but made EXACTLY, so the grid
        // takes the full space its parent gives.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // getVerticalSpacing exists only from Jelly Bean on, so older versions take the row
            // gap from the item_second_table_spacing dimension.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // 7 items in 3 columns give ceil(7/3) = 3 rows and 2 gaps; with a 100px row height
                // and a 10px gap the spec is 3*100 + 2*10 = 320px.
                expandSpec = MeasureSpec.makeMeasureSpec((int)(getResources()
                        .getDimensionPixelSize(
                                R.dimen.item_second_table_height)
                        * Math.ceil((float)getAdapter().getCount()
                                / getNumColumns())
                        + (int)(getResources()
                                .getDimensionPixelSize(
                                        R.dimen.item_second_table_spacing) * (Math
                                .ceil((float)getAdapter().getCount()
                                        / getNumColumns()) - 1))),
                        MeasureSpec.EXACTLY);
            } else {
                expandSpec = MeasureSpec.makeMeasureSpec((int)(getResources()
                        .getDimensionPixelSize(
                                R.dimen.item_second_table_height)
                        * Math.ceil((float)getAdapter().getCount()
                                / getNumColumns())
                        + (int)(getVerticalSpacing() * (Math.ceil((float)getAdapter().getCount()
                                / getNumColumns()) - 1))),
                        MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
