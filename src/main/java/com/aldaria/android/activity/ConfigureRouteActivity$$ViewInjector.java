/*
 * Binds the eight view fields of a ConfigureRouteActivity to views that the ButterKnife finder
 * looks up by resource id in the given source, and clears the same fields again on reset. inject
 * only works once the layout holding those ids is in place.
 */
package com.aldaria.android.activity;

import android.view.View;

import butterknife.ButterKnife;

public class ConfigureRouteActivity$$ViewInjector {
  /**
   * The quoted field name passed with each id is only used by the finder to describe a view it
   * cannot find. Each cast must match the widget type in the layout, or a ClassCastException is
   * thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.aldaria.android.activity.ConfigureRouteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493086, "field 'calendarButton'");
    target.calendarButton = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, 2131493020, "field 'labelVersion'");
    target.labelVersion = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131493083, "field 'inputRouteKey'");
    target.inputRouteKey = (android.widget.EditText) view;
    view = finder.findRequiredView(source, 2131493081, "field 'labelRouteKey'");
    target.labelRouteKey = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131493082, "field 'spinnerOrganizations'");
    target.spinnerOrganizations = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, 2131493085, "field 'inputRouteDate'");
    target.inputRouteDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131493084, "field 'labelRouteDate'");
    target.labelRouteDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131493080, "field 'labelOrganization'");
    target.labelOrganization = (android.widget.TextView) view;
  }

  /**
   * Nulls every field that inject set, so the activity holds no references to views that have been
   * released.
   */
  public static void reset(com.aldaria.android.activity.ConfigureRouteActivity target) {
    target.calendarButton = null;
    target.labelVersion = null;
    target.inputRouteKey = null;
    target.labelRouteKey = null;
    target.spinnerOrganizations = null;
    target.inputRouteDate = null;
    target.labelRouteDate = null;
    target.labelOrganization = null;
  }
}
