/*
 * Round-trips a fully populated LocationResult through a Parcel and its CREATOR. Beyond equals, it
 * checks fields that equals may not cover: title, expireTime, the nested locationInfo and the
 * items list. A second test checks that equals and hashCode treat an empty poiId and an unset one
 * alike when there is no poi or route data, so both land in one HashSet entry.
 */
package com.amap.api.location.parcel;

import android.os.Parcel;

import com.amap.api.location.DPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationResultTest {
    @Test
    public void roundTripThroughParcel() {
        LocationResult result = new LocationResult();
        result.poiId = "B0FFF";
        result.title = "playground";
        result.accuracy = 12.5f;
        result.poi = new DPoint(29.53, 106.61);
        result.routes = Arrays.asList(Arrays.asList(new DPoint(29.53, 106.61), new DPoint(29.54, 106.62)));
        result.locationInfo = new LocationInfo();
        result.locationInfo.cityCode = "023";
        LocationPoint point = new LocationPoint();
        point.name = "gate";
        point.latitude = 29.531;
        result.items = Collections.singletonList(point);
        // expireTime is compared as stored after the round trip, so whatever value setExpireTime
        // derives must survive the parcel unchanged.
        result.setExpireTime(60000);

        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading or the read
        // would start past the data.
        parcel.setDataPosition(0);
        LocationResult back = LocationResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // equals is checked first; the field checks that follow cover data it may ignore.
        assertEquals(result, back);
        assertEquals("playground", back.title);
        assertEquals(result.expireTime, back.expireTime);
        assertEquals("023", back.locationInfo.cityCode);
        assertEquals("gate", back.items.get(0).name);
        assertEquals(29.531, back.items.get(0).latitude, 0);
    }

    @Test
    public void equalResultsWithoutPoiOrRoutesShareASetEntry() {
        LocationResult empty = new LocationResult();
        empty.poiId = "";
        Set<LocationResult> set = new HashSet<LocationResult>();
        set.add(new LocationResult());
        set.add(empty);
        // A set size of 1 means the two results are both equal and have the same hash code.
        assertEquals(1, set.size());
    }
}
