/*
 * Stand-in for the AMap renderer (the map engine cannot run here): the render-thread event that
 * switches a map's layer on or off. Run by the render pass, it records the switch on the map.
 */
package com.amap.api.download;

final class LayerToggleEvent implements Runnable {
    final MapViewImpl map;
    final boolean enabled;
    final int engineId;

    LayerToggleEvent(MapViewImpl map, boolean enabled, int engineId) {
        this.map = map;
        this.enabled = enabled;
        this.engineId = engineId;
    }

    @Override
    public void run() {
        map.layerEnabled.put(engineId, enabled);
    }
}
