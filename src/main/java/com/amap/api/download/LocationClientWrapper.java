/*
 * Chooses a location client once, at construction, and routes every later call to it. The external
 * client is tried first; any failure leaves useExternalClient false, and calls then go to
 * innerClient. Every call catches Throwable and only logs, so callers never see an error from
 * either client.
 */
package com.amap.api.download;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.autonavi.amap.mapcore.Inner_3dMap_locationManagerBase;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;

/**
 * The location client GpsLocationSource drives. It is the location SDK's AMapLocationClient (the
 * external client) whenever that can be built; otherwise the map SDK's own client, innerClient,
 * when one has been set.
 */
public final class LocationClientWrapper {
    /**
     * True only when both the external client and its option were built.
     */
    boolean useExternalClient = false;
    Object externalClient;
    Inner_3dMap_locationManagerBase innerClient;
    /**
     * The external client's option, kept up to date with the inner option it was given.
     */
    AMapLocationClientOption externalOption;

    public LocationClientWrapper(Context context) {
        try {
            // Errors as well as exceptions are caught, so construction itself never fails.
            externalClient = new AMapLocationClient(context);
            externalOption = new AMapLocationClientOption();
            useExternalClient = true;
        } catch (Throwable e) {
            LogUtil.logError(e, "LocationClientWrapper", "LocationClientWrapper");
        }
    }

    /**
     * Hands the interval, once-location flag and mode of option to the client.
     */
    public void setLocationOption(Inner_3dMap_locationOption option) {
        try {
            if (useExternalClient) {
                externalOption.setInterval(option.getInterval());
                externalOption.setOnceLocation(option.isOnceLocation());
                // The mode is mapped by enum constant name, so both enums need the same names. A
                // name with no match throws IllegalArgumentException, which is logged, and the
                // client's option stays unchanged.
                externalOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.valueOf(option.getLocationMode().name()));
                ((AMapLocationClient) externalClient).setLocationOption(externalOption);
            } else {
                innerClient.setLocationOption(option);
            }
        } catch (Throwable e) {
            LogUtil.logError(e, "AMapLocationClient", "setLocationOption");
        }
    }

    public void startLocation() {
        try {
            if (useExternalClient) {
                ((AMapLocationClient) externalClient).startLocation();
            } else {
                // Without the external client, innerClient has to be set before this call;
                // otherwise the call only logs.
                innerClient.startLocation();
            }
        } catch (Throwable e) {
            LogUtil.logError(e, "AMapLocationClient", "startLocation");
        }
    }
}
