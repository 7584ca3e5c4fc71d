/*
 * Bridges one listener type to another: each fix from the location SDK is rebuilt as an
 * Inner_3dMap_location and forwarded, with no filtering.
 */
package com.amap.api.download;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationListener;

/**
 * Passes the fixes of the location SDK's client on to a map-side listener, as the map SDK's own
 * location type.
 */
public final class LocationListenerAdapter implements AMapLocationListener {
    /**
     * While this is null, fixes are dropped.
     */
    Inner_3dMap_locationListener listener;

    /**
     * The position, accuracy, speed, bearing, time and extras come with the Location copy; the
     * error, type and address fields are copied one by one.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (listener == null || location == null) {
            return;
        }
        // A new object is built for every fix, so the listener may keep it without it changing
        // later.
        Inner_3dMap_location inner = new Inner_3dMap_location(location);
        // Fixes with a non-zero error code are forwarded too; the listener has to check the code
        // itself.
        inner.setErrorCode(location.getErrorCode());
        inner.setErrorInfo(location.getErrorInfo());
        inner.setLocationType(location.getLocationType());
        inner.setLocationDetail(location.getLocationDetail());
        inner.setCountry(location.getCountry());
        inner.setProvince(location.getProvince());
        inner.setCity(location.getCity());
        inner.setDistrict(location.getDistrict());
        inner.setCityCode(location.getCityCode());
        inner.setAdCode(location.getAdCode());
        inner.setAddress(location.getAddress());
        inner.setRoad(location.getRoad());
        inner.setStreet(location.getStreet());
        // The street number goes into setNumber.
        inner.setNumber(location.getStreetNum());
        inner.setPoiName(location.getPoiName());
        inner.setAoiName(location.getAoiName());
        inner.setBuildingId(location.getBuildingId());
        inner.setFloor(location.getFloor());
        inner.setSatellites(location.getSatellites());
        inner.setGpsAccuracyStatus(location.getGpsAccuracyStatus());
        // Called last, so the listener only ever sees a fully filled copy.
        listener.onLocationChanged(inner);
    }
}
