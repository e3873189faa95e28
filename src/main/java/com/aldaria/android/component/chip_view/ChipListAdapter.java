/*
 * Holds two lists at matching positions, the content items and the chips built from them, so that
 * remove can drop both at once. Subclasses set the chips with setChipList, and the count and
 * lookups go by the chip list. Observers registered through the package-private methods hear each
 * notifyUpdate.
 */
package com.aldaria.android.component.chip_view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the chips a ChipView shows. Subclasses turn their content into chips with setChipList
 * and bind each chip view; every notifyUpdate makes the attached ChipView build its chips again.
 */
public abstract class ChipListAdapter<T> {

    private final DataSetObservable dataSetObservable = new DataSetObservable();

    private List<Chip> chipList = new ArrayList<>();
    private List<T> content = new ArrayList<>();

    /**
     * The context is not kept.
     */
    public ChipListAdapter(Context context) {
    }

    /**
     * Layout inflated for the chip at the given position.
     */
    public abstract int getLayoutRes(int location);

    /**
     * Called once for each newly inflated chip view, right before bindView.
     */
    public abstract void newView(View view);

    public abstract void bindView(View view, int position);

    /**
     * Copies the content, so later changes to the caller's list do not reach the adapter.
     */
    public void setContent(List<T> content) {
        // Only the content changes here. The count and getChip keep using whatever chips
        // setChipList last gave.
        this.content = content == null ? new ArrayList<T>() : new ArrayList<>(content);
        notifyUpdate();
    }

    public void setChipList(List<Chip> chipList) {
        // Kept as given, without a copy and without a notify. remove later changes this very list.
        this.chipList = chipList == null ? new ArrayList<Chip>() : chipList;
    }

    public List<Chip> getChipList() {
        return chipList;
    }

    public Chip getChip(int position) {
        return chipList.get(position);
    }

    public int getCount() {
        return chipList.size();
    }

    public boolean isEmpty() {
        return chipList.isEmpty();
    }

    /**
     * Removes the chip and the content item at the same position, then rebuilds the chips. An
     * unknown chip changes nothing.
     */
    public void remove(Chip chip) {
        // indexOf compares with equals, so when two chips are equal the first one is removed.
        int position = chipList.indexOf(chip);

        if (position >= 0) {
            chipList.remove(position);

            // Guards against a content list shorter than the chip list; in that case only the chip
            // is removed.
            if (position < content.size()) {
                content.remove(position);
            }

            // Observers are notified only when something was actually removed.
            notifyUpdate();
        }
    }

    /**
     * Tells the attached ChipView to build its chips again.
     */
    protected void notifyUpdate() {
        dataSetObservable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
