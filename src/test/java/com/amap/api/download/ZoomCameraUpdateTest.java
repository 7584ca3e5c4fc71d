/*
 * Applies ZoomCameraUpdate to a GLMapState fixed at zoom 15 that captures the zoom written back.
 * This checks that the update adds its amount to the current zoom and clamps the result to the
 * map's limits.
 */
package com.amap.api.download;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.MapConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ZoomCameraUpdateTest {
    /**
     * The last zoom handed to setMapZoomer, which zoomBy returns.
     */
    private float applied;
    /** A map state at zoom 15 that keeps the zoom set on it. */
    private final GLMapState state = new GLMapState(0, 0L) {
        @Override
        public float getMapZoomer() {
            return 15f;
        }

        @Override
        public void setMapZoomer(float zoom) {
            applied = zoom;
        }
    };

    private float zoomBy(float amount) {
        ZoomCameraUpdate update = new ZoomCameraUpdate();
        update.amount = amount;
        // Only the maximum of 19 is set; the minimum of 3 that the clamping test expects comes
        // from the MapConfig defaults.
        update.mapConfig = new MapConfig(true);
        update.mapConfig.setMaxZoomLevel(19f);
        update.runCameraUpdate(state);
        return applied;
    }

    @Test
    public void zoomsByAmountFromCurrentZoom() {
        assertEquals(13f, zoomBy(-2), 0);
    }

    @Test
    public void zoomStaysWithinTheMapsLimits() {
        // 15 + 10 = 25 is clamped to 19, and 15 - 20 = -5 is clamped to 3.
        assertEquals(19f, zoomBy(10), 0);
        assertEquals(3f, zoomBy(-20), 0);
    }
}
