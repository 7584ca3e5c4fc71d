/*
 * Runnable that refreshes the map's overlay layer and does nothing when the view controller or the
 * layer is null.
 */
package com.amap.api.download;

final class OverlayRefreshTask implements Runnable {

	final MapViewImpl map;

	OverlayRefreshTask(final MapViewImpl map) {
		this.map = map;
	}

	@Override
	public final void run() {
		if (this.map.viewController != null) {
			final OverlayLayer layer = this.map.viewController.overlayLayer;
			if (layer != null) {
				layer.refresh();
			}
		}
	}
}
