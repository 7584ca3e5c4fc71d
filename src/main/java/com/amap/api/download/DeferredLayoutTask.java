/*
 * Map task that runs the base task's work, then forwards its engine id and three stored values to
 * the map's deferred-layout method.
 */
package com.amap.api.download;

final class DeferredLayoutTask extends MapViewImpl.MapTask {
	final MapViewImpl map;

	DeferredLayoutTask(final MapViewImpl map) {
		super();
		this.map = map;
	}

	@Override
	public final void run() {
		super.run();
		this.map.applyDeferredLayout(this.engineId, this.firstValue, this.secondValue, this.thirdValue);
	}
}
