/*
 * Map task that runs the base task's work, then passes its enabled flag to the map's custom-style
 * switch.
 */
package com.amap.api.download;

final class MapCustomEnableTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	MapCustomEnableTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		map.setMapCustomEnable(this.enabled);
	}

}
