/*
 * A ListView that can rebind one visible row without refreshing the whole list.
 */
package com.aldaria.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class GMListView extends ListView {

    public GMListView(Context context) {
        super(context);
    }

    public GMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void invalidateItem(int position) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        // Children are indexed relative to the first visible position
        final View wantedView = getChildAt(position - firstVisiblePosition);
        // Passing the existing child as the convertView lets the adapter rebind it in place; for
        // example, with first visible 10 and position 12 the child at index 2 is reused. For an
        // off-screen position getChildAt returns null and the view the adapter builds is
        // discarded.
        getAdapter().getView(position, wantedView, this);
    }

}
