/*
 * Overrides only onMeasure, replacing the height spec given by the parent.
 */
package com.aldaria.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a scrolling parent: it takes the full height of its rows, so the parent
 * does all the scrolling and no row is hidden behind a second scroll.
 */
public class NestedListView extends ListView {

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, so every row is measured and counted.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width is measured as the parent asked. With AT_MOST and that large bound, the list
        // sizes itself to the sum of its rows.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
