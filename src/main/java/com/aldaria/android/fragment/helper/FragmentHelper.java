/*
 * Removes a fragment through the FragmentManager it is attached to. It first pops the back stack
 * down through the entry named by the fragment's tag, when the stack has entries, and then commits
 * a remove transaction.
 */
package com.aldaria.android.fragment.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {
    private FragmentManager fragmentManager;

    public void removeFragment(Fragment fragment){
        // The field is overwritten on each call, so it only holds the manager of the last fragment
        // removed.
        fragmentManager = fragment.getFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack(fragment.getTag(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().remove(fragment).commit();

    }
}
