/*
 * Location source that creates one location client when first activated and registers itself as
 * that client's listener. When the client is external, it registers through a
 * LocationListenerAdapter. It configures interval, one-shot mode and high-accuracy mode, then
 * starts the client. Each location it receives gets error code, error info and location type added
 * to its extras before it goes to the current listener. setInterval and setOnceLocation update a
 * running client and restart it; with no client they only store the value for the next activate.
 * deactivate stops and destroys the client, then drops it, so the next activate builds a new one.
 */
package com.amap.api.download;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.LocationSource;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;

/**
 * 默认的定位实现
 */
public final class GpsLocationSource implements LocationSource,
		Inner_3dMap_locationListener {

	private Context context;
	private OnLocationChangedListener listener;
	private LocationClientWrapper locationClient;
	private Inner_3dMap_locationOption option;
	/**
	 * Holds the extras of the latest forwarded location; it is replaced on each callback.
	 */
	private Bundle extras = null;

	boolean onceLocation = false;
	/**
	 * Stored settings read by activate; the defaults apply until a setter is called.
	 */
	long interval = 2000;

	/**
	 * With an active client, location restarts even when the interval is unchanged; the value is
	 * always stored.
	 */
	public final void setInterval(long interval) {
		if (this.option != null && this.locationClient != null) {
			if (this.option.getInterval() != interval) {
				option.setInterval(interval);
				this.locationClient.setLocationOption(this.option);
			}
			this.locationClient.startLocation();
		}
		this.interval = interval;
	}

	/**
	 * When switching to continuous mode, the option gets the last stored interval before it is
	 * re-applied.
	 */
	final void setOnceLocation(boolean once) {
		if (this.option != null && this.locationClient != null) {
			if (this.option.isOnceLocation() != once) {
				option.setOnceLocation(once);
				if(!once){
					option.setInterval(this.interval);
				}
				this.locationClient.setLocationOption(this.option);
			}
			this.locationClient.startLocation();
		}
		this.onceLocation = once;
	}

	public GpsLocationSource(Context context) {
		this.context = context;
	}

	/**
	 * The listener is always replaced, but a client is built only when none exists, so a second
	 * activate only swaps the listener.
	 */
	public void activate(OnLocationChangedListener listener) {
		this.listener = listener;
		if (this.locationClient == null) {
			this.locationClient = new LocationClientWrapper(this.context);

			this.option = new Inner_3dMap_locationOption();
			LocationClientWrapper client = this.locationClient;
			try {
				if (this == null) {
					throw new IllegalArgumentException("listener\u53c2\u6570\u4e0d\u80fd\u4e3anull");
				}
				if (client.useExternalClient) {
					LocationListenerAdapter adapter = new LocationListenerAdapter();
					adapter.listener = this;
					((AMapLocationClient) client.externalClient).setLocationListener(adapter);
				} else {
					client.innerClient.setLocationListener(this);
				}
			} catch (Throwable e) {
				LogUtil.logError(e, "AMapLocationClient", "setLocationListener");
			}

			// Options are applied after the listener is registered and before startLocation.
			this.option.setInterval(interval);
			this.option.setOnceLocation(onceLocation);
			this.option
					.setLocationMode(Inner_3dMap_locationOption.Inner_3dMap_Enum_LocationMode.Hight_Accuracy);

			this.locationClient.setLocationOption(this.option);
			this.locationClient.startLocation();
		}
	}

	/**
	 * The listener is cleared first, so callbacks that arrive during shutdown are dropped.
	 */
	public void deactivate() {
		this.listener = null;
		if (this.locationClient != null) {
			LocationClientWrapper client = this.locationClient;
			try {
				if (client.useExternalClient) {
					((AMapLocationClient) client.externalClient).stopLocation();
				} else {
					client.innerClient.stopLocation();
				}
			} catch (Throwable e) {
				LogUtil.logError(e, "AMapLocationClient", "stopLocation");
			}
			// Stop and destroy sit in separate try blocks, so destroy runs even when stop throws.
			try {
				if (client.useExternalClient) {
					((AMapLocationClient) client.externalClient).onDestroy();
				} else {
					client.innerClient.destroy();
				}
			} catch (Throwable e) {
				LogUtil.logError(e, "AMapLocationClient", "onDestroy");
			}
		}
		// The client is dropped even if stop or destroy failed.
		this.locationClient = null;
	}

	/**
	 * A location is forwarded only when a listener is set and the location is non-null.
	 */
	public void onLocationChanged(Inner_3dMap_location location) {
		if ((this.listener != null) && (location != null)) {
			if (location != null) {
				// The location's own extras are reused when present. The three keys overwrite any
				// earlier values, and the bundle is set back on the location before it is
				// forwarded.
				this.extras = location.getExtras();
				if (this.extras == null) {
					this.extras = new Bundle();
				}
				this.extras.putInt("errorCode", location.getErrorCode());
				this.extras.putString("errorInfo", location.getErrorInfo());
				this.extras.putInt("locationType", location.getLocationType());
				location.setExtras(this.extras);
				this.listener.onLocationChanged(location);
			}
		}
	}
}
