/*
 * Maps each stop, break, wait and overnight status that the driver core asks about to a drawable
 * resource id from the app's generated R class. The interface comes from a driver core package,
 * and this Android implementation supplies the ids. Every method returns a fixed value and the
 * class keeps no state.
 */
package com.aldaria.android.resource;

import com.google.inject.Singleton;
import com.aldaria.android.R;
import com.aldaria.driver.core.drawable.AldariaStopState;

/**
 * One shared instance is enough because the class has no fields.
 */
@Singleton
public class AldariaStopStateImpl implements AldariaStopState {

    @Override
    public int getCheckedStop() {
        return R.drawable.checked_stop;
    }

    @Override
    public int getBackLaterStop() {
        return R.drawable.back_later_stop;
    }

    @Override
    public int getUndeliverableStop() {
        return R.drawable.undeliverable;
    }

    @Override
    public int getCancelCodeStop() {
        return R.drawable.cancel_stop;
    }

    @Override
    public int getCompletedStop() {
        return R.drawable.completed_stop;
    }

    @Override
    public int getPendingStop() {
        return R.drawable.pending_stop;
    }

    @Override
    public int getPaidBreak() {
        return R.drawable.paid_break;
    }

    @Override
    public int getPaidOvernight() {
        return R.drawable.paid_overnight;
    }

    @Override
    public int getPaidWait() {
        return R.drawable.paid_wait;
    }

    @Override
    public int getUnpaidBreak() {
        return R.drawable.unpaid_break;
    }

    @Override
    public int getUnpaidOvernight() {
        return R.drawable.unpaid_overnight;
    }

    @Override
    public int getUnpaidWait() {
        return R.drawable.unpaid_wait;
    }

    @Override
    public int getDepot() {
        return R.drawable.depot;
    }

    @Override
    public int getArrived() {
        return R.drawable.arrived;
    }

    @Override
    public int getNone() {
        // Returns 0 instead of a drawable id. Android never assigns 0 to a resource, so a caller
        // can test for it to mean no icon.
        return 0;
    }
}
