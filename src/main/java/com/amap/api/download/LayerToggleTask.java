/*
 * Map task that runs the base task's work, then queues a LayerToggleEvent with its flag and engine
 * id if the surface and engine both exist. Otherwise it saves the flag and engine id in
 * pendingLayerToggle and marks it pending.
 */
package com.amap.api.download;

final class LayerToggleTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	LayerToggleTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		if (this.map.surfaceCreated && this.map.engineCreated) {
			// prepareEvent is called before each queueEvent.
			this.map.prepareEvent();
			this.map.queueEvent(new LayerToggleEvent(this.map,
					enabled, this.engineId));
		} else {
			this.map.pendingLayerToggle.enabled = enabled;
			this.map.pendingLayerToggle.pending = true;
			this.map.pendingLayerToggle.engineId = this.engineId;
		}
	}
}
