/*
 * Stand-in for the AMap renderer (the map engine cannot run here): the render-thread event that
 * changes a map's render mode. Run by the render pass, it records the mode on the map.
 */
package com.amap.api.download;

final class ModeChangeEvent implements Runnable {
    final MapViewImpl map;
    final boolean enabled;
    final int engineId;

    ModeChangeEvent(MapViewImpl map, boolean enabled, int engineId) {
        this.map = map;
        this.enabled = enabled;
        this.engineId = engineId;
    }

    @Override
    public void run() {
        map.modeEnabled.put(engineId, enabled);
    }
}
