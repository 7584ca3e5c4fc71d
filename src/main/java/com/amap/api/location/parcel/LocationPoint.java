/*
 * A parcelable named point with public mutable latitude and longitude; CREATOR rebuilds it on the
 * receiving side.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点位置信息
 */
public final class LocationPoint implements Parcelable {

	public static final Parcelable.Creator<LocationPoint> CREATOR = new LocationPointCreator();

	public String name;
	public double latitude;
	public double longitude;

	public LocationPoint() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	protected LocationPoint(Parcel source) {
		name = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The name may be null. Changing this order without changing the reading constructor would
		// mix the fields up.
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
