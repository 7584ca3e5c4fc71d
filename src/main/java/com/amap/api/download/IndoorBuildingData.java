/*
 * Indoor building record that extends IndoorBuildingInfo with public fields set directly by
 * callers. It holds a center point, current floor index, floor count, ids, name, and arrays of
 * floor names and floor indexes.
 */
package com.amap.api.download;

import android.graphics.Point;

import com.amap.api.maps.model.IndoorBuildingInfo;

/**
 * 室内地图的数据
 */
public final class IndoorBuildingData extends IndoorBuildingInfo {
	public Point center = null;
	public int currentFloorIndex;
	public int floorCount;
	public String poiId;
	public String buildingId;
	public String buildingName;
	public String[] floorNames;
	public int[] floorIndexes;
}
