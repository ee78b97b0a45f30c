/*
 * Computes the distance in metres between two track points with the haversine formula, on a sphere
 * of radius 6,371,000 m.
 */
package com.zalvelio.sportwatch.ble.util;

import com.zalvelio.sportwatch.ble.action.gps.entity.GpsPoint;

public class GpsUtil {

    private static final double EARTH_RADIUS = 6371000.0D;

    /**
     * Great-circle distance between two points in metres.
     */
    public static double getDistance(GpsPoint a, GpsPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min keeps the asin argument at or below 1 when rounding pushes sqrt(h) just above it,
        // which would otherwise give NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0D, Math.sqrt(h)));
    }
}
