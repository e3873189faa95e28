/*
 * Lays out the views built from a ChipListAdapter in rows that wrap, like words on a page.
 * setAdapter registers an observer, and every change notice runs refresh, which throws away all
 * child views and builds one per adapter position. onMeasure and onLayout walk the children in the
 * same order with the same wrapping test and spacing, so the lines laid out match the lines
 * measured; both skip gone children.
 */
package com.aldaria.android.component.chip_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the chips of a ChipListAdapter side by side, wrapping to a new line when a chip does not
 * fit the width left on the current one.
 */
public class ChipView extends ViewGroup {

    /**
     * Gap between chips, both across and between lines.
     */
    private static final int SPACING_DP = 4;

    /**
     * Pixel size of SPACING_DP on this device, rounded down by the cast; for example 8 at a
     * density of 2.
     */
    private final int spacing;

    private ChipListAdapter<?> adapter;

    /**
     * Registered only with the adapter currently set; each change notice rebuilds every chip.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public ChipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Shows the adapter's chips now and again after every update of the adapter. Setting the same
     * adapter again only rebuilds the chips.
     */
    public void setAdapter(ChipListAdapter<?> adapter) {
        // The old adapter is unregistered first, even when it is the same object, because
        // registering an observer that is already registered makes the platform's observable throw
        // IllegalStateException.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }

        refresh();
    }

    /**
     * Every chip view is inflated anew, since newView and bindView work as a pair on one view.
     */
    private void refresh() {
        removeAllViews();

        if (adapter == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int position = 0; position < adapter.getCount(); position++) {
            // Passing this view as parent without attaching lets the layout's own size attributes
            // become layout params for this view group.
            View chipView = inflater.inflate(adapter.getLayoutRes(position), this, false);
            adapter.newView(chipView);
            adapter.bindView(chipView, position);
            addView(chipView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit all chips go on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        // lineWidth and lineHeight describe the line being filled; usedWidth keeps the widest
        // finished line and usedHeight the finished lines plus the gaps below them.
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A chip wraps only when the line already holds one, so a chip wider than the line
            // gets a line of its own instead of leaving an empty line. With a width of 100 and
            // spacing of 8, chips of 50 and 45 need 50 + 8 + 45 = 103, so the second starts a new
            // line.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }

        // The last line is never closed inside the loop, so it is added here; with no visible
        // chips both sizes stay 0 and only the padding remains.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maxRight = right - left - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Mirrors the test in onMeasure: x already includes the spacing after the previous
            // chip, so x + childWidth > maxRight is lineWidth + spacing + childWidth >
            // maxLineWidth.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                // Each line is as tall as its tallest chip, chips sit at the top of their line,
                // and lines are spaced like chips.
                y += lineHeight + spacing;
                lineHeight = 0;
            }

            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
