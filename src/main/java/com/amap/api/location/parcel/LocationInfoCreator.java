/*
 * Parcelable creator that rebuilds a LocationInfo through its Parcel constructor and allocates
 * empty arrays of the requested size.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;

/**
 * 定位信息
 */
final class LocationInfoCreator implements
		android.os.Parcelable.Creator<LocationInfo> {

	@Override
	public LocationInfo createFromParcel(Parcel source) {
		return new LocationInfo(source);
	}

	@Override
	public LocationInfo[] newArray(int size) {
		return new LocationInfo[size];
	}

}
