/*
 * Keeps the item list and answers the BaseAdapter queries from it: the count and the items come
 * from the list, and the item id is just the position. getView asks the subclass for a row only
 * when no recycled row is offered, then always binds it. So bindView must set every part of a row
 * that varies, or old values from a recycled row stay visible.
 */
package com.aldaria.android.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Base adapter over a list of items. Subclasses create a row in newView and fill it in bindView;
 * a recycled row skips newView and is only bound again.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Never null: a null list given to setContent or clear leaves an empty list here.
     */
    private List<T> content = new ArrayList<>();

    public BindableAdapter(Context context) {
        this.context = context;
        // Made once from the context and handed to every newView call.
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show on the next redraw.
     */
    public void setContent(List<T> content) {
        this.content = content == null ? new ArrayList<T>() : content;
        notifyDataSetChanged();
    }

    public List<T> getContent() {
        return content;
    }

    /**
     * Drops the content without touching the list that was given to setContent.
     */
    public void clear() {
        setContent(new ArrayList<T>());
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current content.
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the content changes. A caller that
        // needs a stable key must read it from the item.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(inflater, position, container);
            if (view == null) {
                // Checked here so that a subclass returning null fails with a clear message,
                // instead of failing later inside bindView or in the list.
                throw new IllegalStateException("newView result must not be null.");
            }
        }
        bindView(getItem(position), position, view);
        return view;
    }

    /**
     * Injects the members of an object created by the adapter, such as a nested adapter.
     */
    protected void inject(Object object) {
        RoboGuice.injectMembers(context, object);
    }

    /**
     * Creates a new row; it is bound right after through bindView.
     */
    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    /**
     * Fills a new or recycled row with the item at the given position.
     */
    public abstract void bindView(T item, int position, View view);
}
