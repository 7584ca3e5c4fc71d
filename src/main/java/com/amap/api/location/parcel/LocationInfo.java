/*
 * A parcelable record of address, city code and ad code, with public mutable fields; CREATOR
 * rebuilds instances on the receiving side.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定位信息
 */
public final class LocationInfo implements Parcelable {

	public static final Parcelable.Creator<LocationInfo> CREATOR = new LocationInfoCreator();

	public String address;
	public String cityCode;
	public String adCode;

	public LocationInfo() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	protected LocationInfo(Parcel source) {
		address = source.readString();
		cityCode = source.readString();
		adCode = source.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Parcel.writeString accepts null, so unset fields travel as null; this order must match
		// the reading constructor.
		dest.writeString(address);
		dest.writeString(cityCode);
		dest.writeString(adCode);
	}
}
