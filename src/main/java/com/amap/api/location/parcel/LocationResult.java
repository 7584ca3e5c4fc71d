/*
 * Parcelable location result with public fields that callers set directly. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Routes are written as a count
 * followed by each inner list, and null and empty route lists both write 0, so both read back as
 * null. equals compares only poiId, poi, accuracy and routes, treating null and empty poiId as
 * equal, and hashCode mixes the same fields.
 */
package com.amap.api.location.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.TimeUtil;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置结果
 */
public final class LocationResult implements Parcelable {

	/**
	 * Android unmarshals Parcelable types through a static field with this name.
	 */
	public static final Parcelable.Creator<LocationResult> CREATOR = new LocationResultCreator();

	public String provider;
	public String poiId;
	public String title;
	public PendingIntent pendingIntent = null;
	public int locationType = 0;
	public LocationInfo locationInfo = null;
	public List<LocationPoint> items = null;
	public float accuracy = 0;
	/**
	 * Set to -1 by setExpireTime for any negative duration.
	 */
	public long expireTime = -1;
	public int mode = 1;
	public float speed = 0;
	public float bearing = 0;
	public DPoint poi = null;
	public List<List<DPoint>> routes;
	public int status = 0;
	public long timestamp = -1;
	
	/**
	 * Turns a relative duration into an absolute time: with now at 1000 and time 500 it stores
	 * 1500, and time 0 stores the current time.
	 */
	public void setExpireTime(long time)
	{
		if(time < 0){
			this.expireTime = -1;
		} else {
		    this.expireTime = TimeUtil.now() + time;
		}
	}
	
	/**
	 * 0 reports that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public boolean equals(Object o) {
		if (!(o instanceof LocationResult)){
			return false;
		}
		LocationResult other = (LocationResult) o;
		// poiId null and "" count as equal; provider, title and the other fields are not compared.
		boolean result = TextUtils.isEmpty(poiId) ? (TextUtils.isEmpty(other.poiId)) : poiId.equals(other.poiId);
		result = result && (poi == null ? (other.poi == null) : poi.equals(other.poi)) 
		         && this.accuracy == other.accuracy
		         && (routes == null ? other.routes == null : routes.equals(other.routes))
		        ;
		return result;
	}

	/**
	 * accuracy is scaled by 100 and truncated, so 12.345 adds 1234.
	 */
	public int hashCode() {
		// A null and an empty poiId hash alike, as they are equal.
		return (TextUtils.isEmpty(poiId) ? 0 : poiId.hashCode()) + (routes == null ? 0 : routes.hashCode())
				+ (poi == null ? 0 : poi.hashCode()) + (int) (accuracy * 100);
	}

	public LocationResult() {
	}

	/**
	 * Reads must follow writeToParcel field for field; adding or moving a field means changing
	 * both methods.
	 */
	protected LocationResult(Parcel source) {
		provider = source.readString();
		poiId = source.readString();
        title = source.readString();
		pendingIntent = source.readParcelable(PendingIntent.class.getClassLoader());
		locationType = source.readInt();
		locationInfo = source.readParcelable(LocationInfo.class.getClassLoader());
		items = source.createTypedArrayList(LocationPoint.CREATOR);
		accuracy = source.readFloat();
		expireTime = source.readLong();
		mode = source.readInt();
		speed = source.readFloat();
		bearing = source.readFloat();
		poi = source.readParcelable(DPoint.class.getClassLoader());
		status = source.readInt();
		timestamp = source.readLong();
		
		// A count of 0 leaves routes null; any other count reads that many DPoint lists.
		int routeSize = source.readInt();
		if(routeSize != 0) {
			routes = new ArrayList<List<DPoint>>();
			for(int i = 0; i < routeSize; i++) {
				routes.add(source.createTypedArrayList(DPoint.CREATOR));
			}
		}
	}

	/**
	 * Field order here defines the wire format that the Parcel constructor reads.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(provider);
		dest.writeString(poiId);
		dest.writeString(title);
		dest.writeParcelable(pendingIntent, flags);
		dest.writeInt(locationType);
		dest.writeParcelable(locationInfo, flags);
		dest.writeTypedList(items);
		dest.writeFloat(accuracy);
		dest.writeLong(expireTime);
		dest.writeInt(mode);
		dest.writeFloat(speed);
		dest.writeFloat(bearing);
		dest.writeParcelable(poi, flags);
		dest.writeInt(status);
		dest.writeLong(timestamp);
		
		// Null and empty routes both write 0, so an empty list comes back as null.
		if(routes == null || routes.isEmpty()) {
			dest.writeInt(0);
		} else {
			dest.writeInt(routes.size());
			for(List<DPoint> list : routes) {
				dest.writeTypedList(list);
			}
		}
	}
}
