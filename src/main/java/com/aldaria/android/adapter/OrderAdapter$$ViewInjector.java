/*
 * Binds an OrderAdapter's three row view fields from a source view, and clears them again. inject
 * looks each view up by id through the finder, which fails with a message naming the field if the
 * view is missing, and casts it to the field's type. reset sets all three fields back to null.
 */
package com.aldaria.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaria.android.R;

public class OrderAdapter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.aldaria.android.adapter.OrderAdapter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textViewLineItemID, "field 'textViewLineItemID'");
    target.textViewLineItemID = (TextView) view;
    view = finder.findRequiredView(source, R.id.deliveryPlannedSize1, "field 'deliveryPlannedSize1'");
    target.deliveryPlannedSize1 = (TextView) view;
  }

  public static void reset(com.aldaria.android.adapter.OrderAdapter target) {
    target.imageView = null;
    target.textViewLineItemID = null;
    target.deliveryPlannedSize1 = null;
  }
}
