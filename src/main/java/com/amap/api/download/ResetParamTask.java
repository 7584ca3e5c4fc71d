/*
 * Runnable that sets engine parameter 4001 back to 0 for one index, the opposite of the value 1
 * set by ClearMessagesTask, and prints any error.
 */
package com.amap.api.download;

final class ResetParamTask implements Runnable {
	final MapViewImpl map;
	final int index;

	ResetParamTask(final MapViewImpl map, final int index) {
		this.map = map;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			this.map.mapEngine.setParamater(this.index, 4001, 0, 0, 0, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
