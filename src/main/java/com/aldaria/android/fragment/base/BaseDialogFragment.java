/*
 * Abstract base for dialog fragments: on creation, RoboGuice injects this fragment's members using
 * the host activity as context.
 */
package com.aldaria.android.fragment.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import roboguice.RoboGuice;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.injectMembers(this.getActivity(), this);
    }




}
