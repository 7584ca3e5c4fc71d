/*
 * Runnable that applies one index's visibility through MapViewImpl.applyVisibility. It then sets
 * engine parameter 2033 to 0 when visible and 1 when hidden, and resets the map's render time. A
 * throw at any step is printed and skips the steps after it.
 */
package com.amap.api.download;

final class RenderParamTask implements Runnable {
	final MapViewImpl map;
	final int index;
	final boolean visible;

	RenderParamTask(final MapViewImpl map, final int index,
			final boolean visible) {
		this.map = map;
		this.index = index;
		this.visible = visible;
	}

	@Override
	public final void run() {
		try {
			MapViewImpl.applyVisibility(map,this.index, this.visible);
			this.map.mapEngine.setParamater(this.index, 2033, visible ? 0 : 1, 0,
					0, 0);
			this.map.resetRenderTimeLong();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
