/*
 * A pure calculation: calculate derives both radii at the point's latitude, gets the metre offsets
 * from the two private series and adds the converted degrees to the input. It checks no bounds;
 * GeoBoundsChecker does that separately.
 */
package com.amap.api.download;

/**
 * The WGS-84 to GCJ-02 offset. The offset in metres is given by two fixed series in the point's
 * distance from (105E, 35N); it is turned into degrees with the radii of curvature of the
 * Krasovsky ellipsoid at the point's latitude: the meridian radius for latitude, the parallel's
 * radius for longitude.
 */
public final class OffsetCalculator {
    /** Semi-major axis of the Krasovsky 1940 ellipsoid, in metres. */
    private static final double A = 6378245.0D;
    /** Its first eccentricity squared. */
    private static final double EE = 0.00669342162296594323D;

    private OffsetCalculator() {
    }

    /**
     * @return {longitude, latitude} of the WGS-84 point (lon, lat) in GCJ-02
     */
    public static double[] calculate(double lon, double lat) {
        double x = lon - 105.0D;
        double y = lat - 35.0D;
        double radLat = Math.toRadians(lat);
        // w is 1 - e² sin²φ and is shared by both radii: the meridian radius is a(1 - e²)/w^1.5,
        // and the parallel's radius is a/√w times cos φ.
        double w = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtW = Math.sqrt(w);
        double meridianRadius = A * (1 - EE) / (w * sqrtW);
        // The parallel's radius shrinks with cos φ, so the same metre offset moves longitude
        // further at higher latitudes.
        double parallelRadius = A / sqrtW * Math.cos(radLat);
        double dLat = Math.toDegrees(latSeries(x, y) / meridianRadius);
        double dLon = Math.toDegrees(lonSeries(x, y) / parallelRadius);
        // Example at (105, 35): x = y = 0, so the series give -100 and 300 m. With a meridian
        // radius of about 6356500 m and a parallel radius of about 5230500 m, the result is about
        // (105.00329, 34.99910).
        return new double[]{lon + dLon, lat + dLat};
    }

    private static double latSeries(double x, double y) {
        double s = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        s += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        s += (20.0D * Math.sin(y * Math.PI) + 40.0D * Math.sin(y / 3.0D * Math.PI)) * 2.0D / 3.0D;
        s += (160.0D * Math.sin(y / 12.0D * Math.PI) + 320.0D * Math.sin(y / 30.0D * Math.PI)) * 2.0D / 3.0D;
        return s;
    }

    private static double lonSeries(double x, double y) {
        double s = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        s += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        s += (20.0D * Math.sin(x * Math.PI) + 40.0D * Math.sin(x / 3.0D * Math.PI)) * 2.0D / 3.0D;
        s += (150.0D * Math.sin(x / 12.0D * Math.PI) + 300.0D * Math.sin(x / 30.0D * Math.PI)) * 2.0D / 3.0D;
        return s;
    }
}
