/*
 * Runnable that destroys the engine surface and then notifies MapViewImpl. If destruction throws,
 * the notification is skipped and the error is printed.
 */
package com.amap.api.download;

final class SurfaceDestroyTask implements Runnable {

	final MapViewImpl map;

	SurfaceDestroyTask(final MapViewImpl map) {
		this.map = map;
	}

	@Override
	public final void run() {
		try {
			this.map.mapEngine.destorySurface();
			MapViewImpl.onSurfaceDestroyed(map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
