/*
 * Runnable that, when a render listener exists, reports a surface change for its index using the
 * map's surface width and height, read at run time.
 */
package com.amap.api.download;

final class SurfaceChangedTask implements Runnable {
	final MapViewImpl map;
	final int index;

	SurfaceChangedTask(final MapViewImpl map, final int index) {
		this.map = map;
		this.index = index;
	}

	@Override
	public final void run() {
		if (this.map.renderListener != null) {
			this.map.renderListener.onSurfaceChanged(this.index, map.surfaceWidth, this.map.surfaceHeight);
		}
	}
}
