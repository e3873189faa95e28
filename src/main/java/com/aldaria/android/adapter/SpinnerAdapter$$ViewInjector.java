/*
 * Binds the organization-name text view from a source into SpinnerAdapter's field and clears it
 * again on reset. findRequiredView uses the given field description in its error if the view is
 * missing.
 */
package com.aldaria.android.adapter;

import com.aldaria.android.R;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SpinnerAdapter$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, SpinnerAdapter target, Object source) {
        View view = finder.findRequiredView(source, R.id.text_organization_name, "field 'organizationName'");
        target.organizationName = (TextView)view;
    }

    /**
     * Clears the field so it no longer refers to the last bound view.
     */
    public static void reset(SpinnerAdapter target) {
        target.organizationName = null;
    }
}
