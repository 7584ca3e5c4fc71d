/*
 * Parcelable creator that rebuilds a LocationPoint from a parcel with its Parcel constructor and
 * allocates LocationPoint arrays of the requested size.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;

/**
 * 点位置信息
 */
final class LocationPointCreator implements
        android.os.Parcelable.Creator<LocationPoint> {

    @Override
    public LocationPoint createFromParcel(Parcel source) {
        return new LocationPoint(source);
    }

    @Override
    public LocationPoint[] newArray(int size) {
        return new LocationPoint[size];
    }
}
