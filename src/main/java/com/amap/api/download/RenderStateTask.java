/*
 * Map task that runs the base task's work, then sets map option 18 for its engine id to its flag.
 * It queues a ModeChangeEvent if the surface and engine both exist; otherwise it saves the flag
 * and engine id in pendingRenderState and marks it pending.
 */
package com.amap.api.download;

final class RenderStateTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	RenderStateTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		// The option is set on both paths, before the event is either queued or deferred.
		this.map.setMapOption(this.engineId, 18,
				this.enabled);
		if (this.map.surfaceCreated && this.map.engineCreated) {
			this.map.prepareEvent();
			this.map.queueEvent(new ModeChangeEvent(this.map,
					enabled, this.engineId));
		} else {
			this.map.pendingRenderState.enabled = enabled;
			this.map.pendingRenderState.pending = true;
			this.map.pendingRenderState.engineId = this.engineId;
		}
	}
}
