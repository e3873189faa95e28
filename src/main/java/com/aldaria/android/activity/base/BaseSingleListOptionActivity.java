/*
 * Limits the inherited option list to single selection and keeps the parent's confirm, cancel and
 * item-tracking behaviour.
 */
package com.aldaria.android.activity.base;

import android.os.Bundle;
import android.widget.ListView;

public abstract class BaseSingleListOptionActivity extends BaseListOptionActivity
{

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseListOptionActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Single mode checks at most one row, matching the one selectedItem position that the
        // parent records.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
}
