/*
 * Abstract fragment that, in onCreate, asks RoboGuice to fill its @Inject fields from the host
 * activity, and offers inject so subclasses can do the same for objects they create.
 */
package com.aldaria.android.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.logger.Logger;

import roboguice.RoboGuice;

/**
 * Base of the app's fragments. Injected members, logger and toastManager included, are set in
 * onCreate, so they are null before it and available from onCreateView on.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    protected Logger logger;

    @Inject
    protected ToastManager toastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first; a subclass that uses injected members in its own onCreate
        // must call this onCreate before using them.
        inject(this);
    }

    /**
     * Injects the members of an object created by the fragment, using the host activity's
     * injector. The fragment must be attached.
     */
    protected void inject(Object object) {
        RoboGuice.injectMembers(getActivity(), object);
    }
}
