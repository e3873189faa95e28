/*
 * Accepts a GPS coordinate only when at least the given interval has passed since the last
 * accepted one; the first coordinate after creation or reset becomes the reference.
 */
package com.aldaria.driver.core.gps;

import com.google.inject.Inject;
import com.aldaria.driver.core.logger.Logger;

/**
 * This class will be used to save points every X seconds.
 *
 */
public class TimeValidator {
    private long previousTime = -1L;
    private static final int NANO_SECOND = 1000000000;

    @Inject
    private Logger logger;

    public enum Results {FIRST_COORDINATE,NOT_ENOUGH_TIME_PASSED,OK}

    public synchronized Results timeHasPassedToSaveCoordinates(long currentCoordinateTimeInNanos, long gpsIntervalInNanos) {
        Results result;

        if ( previousTime == -1L ) {
            previousTime = currentCoordinateTimeInNanos;
            result = Results.FIRST_COORDINATE;
        } else {
            long difference = getTimeDifferenceInNanos(currentCoordinateTimeInNanos, previousTime);

            // Rejected coordinates leave previousTime alone, so time counts from the last accepted
            // one: interval 5e9, reference 10e9, a point at 14e9 fails, one at 15e9 passes.
            if (difference >= gpsIntervalInNanos) {
                previousTime = currentCoordinateTimeInNanos;
                result = Results.OK;
            } else {
                // Integer division truncates, so 4.9e9 nanoseconds logs as 4 seconds.
                logger.i("GM_GPS","Time difference = "+difference/NANO_SECOND +
                                  " seconds");
                result = Results.NOT_ENOUGH_TIME_PASSED;
            }
        }

        return result;
    }

    private static long getTimeDifferenceInNanos(long currentCoordinateTimeInNanos, long previousTime) {
        return currentCoordinateTimeInNanos - previousTime;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void reset() {
        previousTime = -1L;
    }
}
