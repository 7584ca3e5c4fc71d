/*
 * Runnable that clears every queued engine message for one index and then sets engine parameter
 * 4001 to 1 for that index. If clearing throws, the parameter call is skipped and the error is
 * printed.
 */
package com.amap.api.download;

final class ClearMessagesTask implements Runnable {
	final MapViewImpl map;
	final int index;

	ClearMessagesTask(final MapViewImpl map, final int index) {
		this.map = map;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			this.map.mapEngine.clearAllMessages(this.index);
			this.map.mapEngine.setParamater(this.index, 4001, 1, 0, 0,
					0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
