/*
 * Empty abstract base that extends RoboSherlockFragmentActivity and adds no members.
 */
package com.aldaria.android.activity.base;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

public abstract class BaseRoboSherlockFragmentActivity extends RoboSherlockFragmentActivity {
}
