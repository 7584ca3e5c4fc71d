/*
 * Rebuilds a floor wheel's items from the map's indoor building and selects its active floor. It
 * copies the floor names, pads each end with offset empty entries and refreshes the view. It then
 * computes the active floor's wheel position, posts a WheelScrollTask to scroll there, and makes
 * the wheel visible if it is hidden. Any error, such as missing floor names, is printed and ends
 * the update early.
 */
package com.amap.api.download;

import java.util.ArrayList;

final class FloorListUpdateTask implements Runnable {
	final MapViewImpl.FloorPicker floorPicker;
	final FloorWheelView floorView;

	FloorListUpdateTask(final MapViewImpl.FloorPicker floorPicker,
			final FloorWheelView view) {
		this.floorPicker = floorPicker;
		this.floorView = view;
	}

	@Override
	public final void run() {
		try {
			final String[] floorNames = this.floorPicker.mapView.indoorBuilding.floor_names;
			if (this.floorView.items == null) {
				this.floorView.items = new ArrayList<>();
			}
			// Clearing first means repeated runs replace the list instead of adding to it.
			this.floorView.items.clear();
			for (int i = 0; i < floorNames.length; i++) {
				this.floorView.items.add(floorNames[i]);
			}
			// pad both ends with empty entries so the first and last floors can reach the middle
			for (int i = 0; i < this.floorView.offset; i++) {
				// With offset 2 and floors B1, F1, F2, the list becomes "", "", B1, F1, F2, "",
				// "".
				this.floorView.items.add(0, "");
				this.floorView.items.add("");
			}
			this.floorView.refreshItems();
			final String activeFloor = this.floorPicker.mapView.indoorBuilding.activeFloorName;
			if (this.floorView.items != null && this.floorView.items.size() != 0) {
				final int index = this.floorView.items.indexOf(activeFloor);
				// Position is counted from the end of the list. In the padded example (size 7,
				// offset 2), F2 at index 4 gives 7-2-1-4 = 0 and B1 at index 2 gives 2. If the
				// active floor is missing, indexOf returns -1 and position becomes size minus
				// offset.
				final int position = this.floorView.items.size() - this.floorView.offset - 1 - index;
				this.floorView.selectedIndex = this.floorView.offset + position;
				this.floorView.post(new WheelScrollTask(this.floorView, position));
			}
			// Visibility is set only when it changes.
			if (!this.floorView.isVisible()) {
				this.floorView.setVisible(true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
