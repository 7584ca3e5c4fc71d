/*
 * A stateless zoom clamp; the class cannot be instantiated.
 */
package com.amap.api.download;

import com.autonavi.amap.mapcore.MapConfig;

/**
 * Zoom helpers of the camera updates.
 */
public final class MapZoomUtil {

    private MapZoomUtil() {
    }

    /**
     * Keeps zoom within the map's minimum and maximum zoom levels; without a map config, within
     * the SDK's MIN_ZOOM and MAX_ZOOM.
     */
    public static float clampZoom(MapConfig mapConfig, float zoom) {
        float min = mapConfig != null ? mapConfig.getMinZoomLevel() : MapConfig.MIN_ZOOM;
        float max = mapConfig != null ? mapConfig.getMaxZoomLevel() : MapConfig.MAX_ZOOM;
        // With limits 3 and 20, zoom 25 gives 20 and zoom 1 gives 3; a NaN zoom stays NaN.
        return Math.max(min, Math.min(max, zoom));
    }
}
