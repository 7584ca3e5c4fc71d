/*
 * A pure bounds test with no state; callers pass latitude first, unlike
 * OffsetCalculator.calculate.
 */
package com.amap.api.download;

/**
 * Whether a point lies in the rectangle around China where the GCJ-02 offset applies.
 */
public final class GeoBoundsChecker {
    private static final double MIN_LON = 72.004;
    private static final double MAX_LON = 137.8347;
    private static final double MIN_LAT = 0.8293;
    private static final double MAX_LAT = 55.8271;

    private GeoBoundsChecker() {
    }

    public static boolean isInBounds(double latitude, double longitude) {
        // Points on the edges count as inside. (39.9, 116.4) passes, while any latitude of 0.5
        // fails.
        return latitude >= MIN_LAT && latitude <= MAX_LAT && longitude >= MIN_LON && longitude <= MAX_LON;
    }
}
