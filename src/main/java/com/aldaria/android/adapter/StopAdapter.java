/*
 * Declares what a stop list adapter must support, namely content, checked rows, refresh and
 * recycling. It also defines a callback that reports when a stop is marked or its details are
 * requested.
 */
package com.aldaria.android.adapter;

import android.view.View;

import com.aldaria.driver.core.domain.Stop;

import java.util.List;

/**
 * Interface for the adapter used for Stops and Stop rows
 */
public interface StopAdapter {

    void recycle(View view);

    void refresh();

    void setEventListener(StopRowEventListener eventListener);

    void setContent(List<Stop> stops);

    void setCheckedRows(List<String> checkedRows);

    boolean isEmpty();

    /**
     * Implemented by the host, which receives a stop's id and, for marking, its row position.
     */
    public interface StopRowEventListener {

        void onStopMarked(String id, int position);

        void onStopDetails(String id);

    }
}
