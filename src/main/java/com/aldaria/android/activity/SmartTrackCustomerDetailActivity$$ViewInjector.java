/*
 * Binds the two title views of SmartTrackCustomerDetailActivity. inject looks up each required
 * view by id in source through the finder, casts it to TextView and stores it on the target, and
 * reset clears both fields.
 */
package com.aldaria.android.activity;

import android.view.View;

import butterknife.ButterKnife;

public class SmartTrackCustomerDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.aldaria.android.activity.SmartTrackCustomerDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493191, "field 'stopTitle'");
    target.stopTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131493192, "field 'stopSubTitle'");
    target.stopSubTitle = (android.widget.TextView) view;
  }

  public static void reset(com.aldaria.android.activity.SmartTrackCustomerDetailActivity target) {
    target.stopTitle = null;
    target.stopSubTitle = null;
  }
}
