/*
 * Runnable that hides the given floor wheel view by setting it invisible.
 */
package com.amap.api.download;

final class FloorPickerHideTask implements Runnable {
	final MapViewImpl.FloorPicker floorPicker;
	final FloorWheelView floorView;

	FloorPickerHideTask(final MapViewImpl.FloorPicker floorPicker,
			final FloorWheelView view) {
		this.floorPicker = floorPicker;
		this.floorView = view;
	}

	@Override
	public final void run() {
		this.floorView.setVisible(false);
	}
}
