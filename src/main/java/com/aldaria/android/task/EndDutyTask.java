/*
 * Ends the driver's duty in the background by passing the stored location and helper ids to the
 * hours-of-service service. Callers set both through the setters before execution.
 */
package com.aldaria.android.task;

import android.content.Context;
import android.location.Location;

import com.google.inject.Inject;
import com.aldaria.driver.core.service.HoursOfServiceService;

import java.util.List;

public class EndDutyTask extends RoboAsyncTaskCallback<Void> {
    @Inject
    HoursOfServiceService hoursOfServiceService;
    private Location location;
    private List<Integer> helperIds;

    @Override
    public Void call() throws Exception {
        hoursOfServiceService.endDutySync(location, helperIds);
        // The helper ids are cleared only after endDutySync returns, so a reused instance does not
        // resend the same helpers. The location is kept.
        helperIds = null;
        return null;
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        super.onSuccess(aVoid);
    }

    @Inject
    public EndDutyTask(Context context) {
        super(context);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setHelperIds(List<Integer> helperIds) {
        this.helperIds = helperIds;
    }
}
