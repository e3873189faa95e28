/*
 * Generic base for list rows: it holds one content object and gives no-op defaults that subclasses
 * override for inflating, filling and clicking a row.
 */
package com.aldaria.android.checkpoint;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

public class ViewDefinition<T> {

    private T content;

    public ViewDefinition(T content) {
        this.content = content;
    }

    void initView(View view, T content){}

    /**
     * The default returns null, so a subclass that is inflated must override this.
     */
    View InflateView(LayoutInflater inflater){
        return null;
    }

    protected void performDefaultActionClick(FragmentManager manager, OnDialogDismiss onDialogDismiss){}

    public T getContent() {
        return content;
    }

    public interface OnDialogDismiss{
        void onDismiss();
    }

}
