/*
 * Map task that runs the base task's work, then passes its engine id and enabled flag to the map's
 * view-state setter.
 */
package com.amap.api.download;

final class ViewStateTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	ViewStateTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		this.map.setViewState(this.engineId, this.enabled);
	}
}
