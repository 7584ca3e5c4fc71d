/*
 * Runnable that calls the map's pending callback with the map's callbackData. Both are read at run
 * time and skipped when no callback is set.
 */
package com.amap.api.download;

final class PendingCallbackTask implements Runnable {
	final MapViewImpl map;

	PendingCallbackTask(final MapViewImpl map) {
		this.map = map;
	}

	@Override
	public final void run() {
		if (this.map.pendingCallback != null) {
			this.map.pendingCallback.onCallback(this.map.callbackData);
		}
	}
}
