/*
 * Runnable that asks MapViewImpl to refresh rendering for its map.
 */
package com.amap.api.download;

final class RenderRefreshTask implements Runnable {
	final MapViewImpl map;

	RenderRefreshTask(final MapViewImpl map) {
		this.map = map;
	}

	@Override
	public final void run() {
		MapViewImpl.refreshRender(this.map);
	}
}
