package com.aldaria.driver.core.gps;

/**
 * This class will be used to save points every X meters traveled.
 *
 */
public class DistanceValidator {

    private Double previousLat;
    private Double previousLong;
    private static final double EARTH_RADIUS = 6371000; // meters

    /**
     * The first call always returns true and stores that point as the reference. Later calls
     * return false when the point is closer than distance meters to it; otherwise they return
     * true and the point becomes the new reference.
     */
    public boolean canSaveLocation(double currentLat, double currentLong, long distance) {
        boolean result = true;
        if (previousLat!=null && previousLong!=null) {
            double distanceInMeters = distance(previousLat, previousLong, currentLat, currentLong);
            if (distanceInMeters < distance) {
                result = false;
            } else {
                previousLat = new Double(currentLat);
                previousLong = new Double(currentLong);
            }
        } else {
            // It is the first coordinate
            previousLat = new Double(currentLat);
            previousLong = new Double(currentLong);
        }
        return result;
    }

    /**
     * Gives the straight chord between two points on a sphere of radius 6371 km. For a few hundred
     * meters this is practically equal to the arc length.
     */
    private double distance(
            double lat1,
            double lng1,
    double lat2,
    double lng2) {

        // convert to spherical coordinates in radians
        double phiA = Math.toRadians(lat1);
        double lambdaA = Math.toRadians(lng1);
        double phiB = Math.toRadians(lat2);
        double lambdaB = Math.toRadians(lng2);

        // convert to cartesian coordinates
        double xA = EARTH_RADIUS * Math.cos(phiA) * Math.cos(lambdaA);
        double yA = EARTH_RADIUS * Math.cos(phiA) * Math.sin(lambdaA);
        double zA = EARTH_RADIUS * Math.sin(phiA);
        double xB = EARTH_RADIUS * Math.cos(phiB) * Math.cos(lambdaB);
        double yB = EARTH_RADIUS * Math.cos(phiB) * Math.sin(lambdaB);
        double zB = EARTH_RADIUS * Math.sin(phiB);

        // calculate euclidian distance (approximation for sufficiently small distances)
        double dist = Math.sqrt(
                (xA - xB) * (xA - xB)
                        + (yA - yB) * (yA - yB)
                        + (zA - zB) * (zA - zB));

        return dist;
    }

}
