/*
 * A ListView that measures itself tall enough to show every row. Inside a scrolling parent, that
 * parent then does all the scrolling.
 */
package com.pririto.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView as tall as all its rows, for lists inside a scrolling parent. */
public class UnableScrollListView extends ListView {

    public UnableScrollListView(Context context) {
        super(context);
    }

    public UnableScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnableScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound that is huge lets ListView measure all rows. Shifting by 2 keeps the
        // size within the bits a MeasureSpec leaves beside its two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
