/*
 * Binds each view field of a StopDetailActivity to the view under a fixed resource id in the given
 * source, and clears those same fields again. inject looks up every id with findRequiredView,
 * casts the view to the field's declared type and stores it on the target. reset sets each of
 * those fields back to null. inject needs the layout holding all these ids to be in place first,
 * which is why the activity calls ButterKnife.inject right after setContentView.
 */
package com.aldaria.android.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaria.android.R;

/**
 * Holds only static methods; the fields it writes are package-visible on StopDetailActivity, so
 * this class must stay in the same package.
 */
public class StopDetailActivity$$ViewInjector {
    /**
     * Assigns the target's fields in a fixed order, one required lookup per field. The label
     * passed with each lookup names the field, so a failed lookup reports which field it was for.
     * Because every lookup is required, the layout must contain every one of these ids. A view of
     * a different class than the field expects fails at the cast with a ClassCastException. Any
     * field assigned before that point stays assigned.
     */
    public static void inject(ButterKnife.Finder finder, final StopDetailActivity target, Object source) {
        // Scratch variable reused for every lookup; it holds only the most recent view and is
        // never read after the next assignment.
        View view;
        view = finder.findRequiredView(source, R.id.chronometer, "field 'chronometer'");
        target.chronometer = (Chronometer) view;
        view = finder.findRequiredView(source, R.id.locationDescription, "field 'locationDescription'");
        target.locationDescription = (TextView) view;
        view = finder.findRequiredView(source, R.id.locationAddress, "field 'locationAddress'");
        target.locationAddress = (TextView) view;
        view = finder.findRequiredView(source, R.id.instructionsContainer, "field 'instructionsContainer'");
        target.instructionsContainer = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.stopInstruction, "field 'stopInstruction'");
        target.stopInstruction = (WebView) view;
        view = finder.findRequiredView(source, R.id.locationInstruction, "field 'locationInstruction'");
        target.locationInstruction = (WebView) view;
        view = finder.findRequiredView(source, R.id.timeWindow, "field 'timeWindow'");
        target.timeWindow = (TextView) view;
        view = finder.findRequiredView(source, R.id.times, "field 'times'");
        target.times = (TextView) view;
        view = finder.findRequiredView(source, R.id.deliverySizesContainer, "field 'deliverySizesContainer'");
        // Container fields are typed as plain View, so they need no cast; the activity only
        // changes their visibility and searches inside them with findViewById.
        target.deliverySizesContainer = view;
        // Same required lookup and cast as the other fields, written without the scratch variable;
        // the result stored is identical.
        target.aliasSizeDelivery1 = (TextView) finder.findRequiredView(source, R.id.aliasSizeDelivery1, "field 'aliasSizeDelivery1'");
        view = finder.findRequiredView(source, R.id.aliasSizeDelivery2, "field 'aliasSizeDelivery2'");
        target.aliasSizeDelivery2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.aliasSizeDelivery3, "field 'aliasSizeDelivery3'");
        target.aliasSizeDelivery3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValueDelivery1, "field 'plannedSizeValueDelivery1'");
        target.plannedSizeValueDelivery1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValueDelivery2, "field 'plannedSizeValueDelivery2'");
        target.plannedSizeValueDelivery2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValueDelivery3, "field 'plannedSizeValueDelivery3'");
        target.plannedSizeValueDelivery3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValueDelivery1, "field 'actualSizeValueDelivery1'");
        target.actualSizeValueDelivery1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValueDelivery2, "field 'actualSizeValueDelivery2'");
        target.actualSizeValueDelivery2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValueDelivery3, "field 'actualSizeValueDelivery3'");
        target.actualSizeValueDelivery3 = (TextView) view;
        // The pickup block repeats the delivery block's pattern: one container, then three alias,
        // three planned and three actual text views.
        view = finder.findRequiredView(source, R.id.pickupSizesContainer, "field 'pickupSizesContainer'");
        target.pickupSizesContainer = view;
        target.aliasSizePickup1 = (TextView) finder.findRequiredView(source, R.id.aliasSizePickup1, "field 'aliasSizePickup1'");
        view = finder.findRequiredView(source, R.id.aliasSizePickup2, "field 'aliasSizePickup2'");
        target.aliasSizePickup2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.aliasSizePickup3, "field 'aliasSizePickup3'");
        target.aliasSizePickup3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValuePickup1, "field 'plannedSizeValuePickup1'");
        target.plannedSizeValuePickup1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValuePickup2, "field 'plannedSizeValuePickup2'");
        target.plannedSizeValuePickup2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.plannedSizeValuePickup3, "field 'plannedSizeValuePickup3'");
        target.plannedSizeValuePickup3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValuePickup1, "field 'actualSizeValuePickup1'");
        target.actualSizeValuePickup1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValuePickup2, "field 'actualSizeValuePickup2'");
        target.actualSizeValuePickup2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.actualSizeValuePickup3, "field 'actualSizeValuePickup3'");
        target.actualSizeValuePickup3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.stopSequenceNumber, "field 'stopSequenceNumber'");
        target.stopSequenceNumber = (TextView) view;
        view = finder.findRequiredView(source, R.id.timesContainer, "field 'timesContainer'");
        target.timesContainer = view;
        // The list is stored as a ListView because the activity adds a header view and sets an
        // adapter on it.
        view = finder.findRequiredView(source, R.id.otherVisitsList, "field 'otherVisitsList'");
        target.otherVisitsList = (ListView) view;
        view = finder.findRequiredView(source, R.id.otherVisitsPlannedForToday, "field 'otherVisitsPlannedForToday'");
        target.otherVisitsPlannedForToday = (TextView) view;
        view = finder.findRequiredView(source, R.id.otherVisitsContainer, "field 'otherVisitsContainer'");
        target.otherVisitsContainer = view;
        view = finder.findRequiredView(source, R.id.stopInstructionsContainer, "field 'stopInstructionsContainer'");
        target.stopInstructionsContainer = view;
        view = finder.findRequiredView(source, R.id.locationInstructionsContainer, "field 'locationInstructionsContainer'");
        target.locationInstructionsContainer = view;
        view = finder.findRequiredView(source, R.id.phonesContainer, "field 'phonesContainer'");
        target.phonesContainer = view;
        view = finder.findRequiredView(source, R.id.driverPhones, "field 'driverPhones'");
        target.driverPhones = (TextView) view;
        view = finder.findRequiredView(source, R.id.phone1, "field 'phone1'");
        target.phone1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.phone2, "field 'phone2'");
        target.phone2 = (TextView) view;
        // Last lookup; after it returns, every field that reset clears has been assigned.
        view = finder.findRequiredView(source, R.id.pickup, "field 'pickup'");
        target.pickup = (TextView) view;
    }

    /**
     * Clears exactly the fields inject assigns, in the same order, so the activity stops holding
     * references to those views. It only nulls the target's fields and does nothing to the views
     * themselves.
     */
    public static void reset(StopDetailActivity target) {
        target.chronometer = null;
        target.locationDescription = null;
        target.locationAddress = null;
        target.instructionsContainer = null;
        target.stopInstruction = null;
        target.locationInstruction = null;
        target.timeWindow = null;
        target.times = null;
        target.deliverySizesContainer = null;
        target.aliasSizeDelivery1 = null;
        target.aliasSizeDelivery2 = null;
        target.aliasSizeDelivery3 = null;
        target.plannedSizeValueDelivery1 = null;
        target.plannedSizeValueDelivery2 = null;
        target.plannedSizeValueDelivery3 = null;
        target.actualSizeValueDelivery1 = null;
        target.actualSizeValueDelivery2 = null;
        target.actualSizeValueDelivery3 = null;
        target.pickupSizesContainer = null;
        target.aliasSizePickup1 = null;
        target.aliasSizePickup2 = null;
        target.aliasSizePickup3 = null;
        target.plannedSizeValuePickup1 = null;
        target.plannedSizeValuePickup2 = null;
        target.plannedSizeValuePickup3 = null;
        target.actualSizeValuePickup1 = null;
        target.actualSizeValuePickup2 = null;
        target.actualSizeValuePickup3 = null;
        target.stopSequenceNumber = null;
        target.timesContainer = null;
        target.otherVisitsList = null;
        target.otherVisitsPlannedForToday = null;
        target.otherVisitsContainer = null;
        target.stopInstructionsContainer = null;
        target.locationInstructionsContainer = null;
        target.phonesContainer = null;
        target.driverPhones = null;
        target.phone1 = null;
        target.phone2 = null;
        target.pickup = null;
    }
}
