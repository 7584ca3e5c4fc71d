/*
 * Parcelable creator that rebuilds a LocationResult through its Parcel constructor and allocates
 * arrays of the requested size.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;

/**
 * 位置结果
 */
final class LocationResultCreator implements
		android.os.Parcelable.Creator<LocationResult> {

	@Override
	public LocationResult createFromParcel(Parcel source) {
		return new LocationResult(source);
	}

	@Override
	public LocationResult[] newArray(int size) {
		return new LocationResult[size];
	}
}
