/*
 * Map task that runs the base task's work, then passes its engine id and enabled flag to the map's
 * camera-state setter.
 */
package com.amap.api.download;

final class CameraStateTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	CameraStateTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		this.map.setCameraState(this.engineId, this.enabled);
	}
}
