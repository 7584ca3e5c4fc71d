/*
 * Runnable that, when a map engine exists, asks it to activate the map's indoor building, passing
 * 1 together with the building's active floor name, active floor index and poiid.
 */
package com.amap.api.download;

final class IndoorActivateTask implements Runnable {
	final MapViewImpl map;

	IndoorActivateTask(final MapViewImpl map) {
		this.map = map;
	}

	@Override
	public final void run() {
		if (this.map.mapEngine == null)
			return;
		this.map.mapEngine.setIndoorBuildingToBeActive(1,
				this.map.indoorBuilding.activeFloorName,
				this.map.indoorBuilding.activeFloorIndex, this.map.indoorBuilding.poiid);
	}
}
