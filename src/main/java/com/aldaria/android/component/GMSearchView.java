/*
 * An ActionBarSherlock search view that exposes its text field and can hide the soft keyboard when
 * the user submits a search. closeKeyboardOnSearch installs an editor-action listener on that
 * field; it must be called after the view's children exist, since it looks the field up by id.
 */
package com.aldaria.android.component;

import com.aldaria.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

public class GMSearchView extends SearchView {

    public GMSearchView(Context context) {
        super(context, null);
    }

    public GMSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTextView() {
        // Returns null if no child with this id is inflated in the view.
        return (TextView) findViewById(R.id.abs__search_src_text);
    }

    public void closeKeyboardOnSearch() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Setting this listener replaces any listener already on the text field. The input manager
        // is fetched once and captured by the lambda.
        getTextView().setOnEditorActionListener( (textView, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                    // True marks the search action as handled; any other action returns false so
                    // default handling goes on.
                    return true;
                } else {
                    return false;
                }
        });
    }

}
