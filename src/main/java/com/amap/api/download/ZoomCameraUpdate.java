/*
 * Camera update that sets zoom to the current map zoom plus amount, clamps it with MapZoomUtil
 * against mapConfig, and applies it through normalChange. At zoom 15 with amount 1 it targets 16
 * before clamping. Merging with another update does nothing.
 */
package com.amap.api.download;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.CameraUpdateMessage;

public final class ZoomCameraUpdate extends CameraUpdateMessage {

	
	@Override
	public void mergeCameraUpdateDelegate(CameraUpdateMessage cameraUpdate) {
		
		
	}

	@Override
	public void runCameraUpdate(GLMapState glmapState) {
		zoom = glmapState.getMapZoomer() + amount;
		zoom = MapZoomUtil.clampZoom(mapConfig, zoom);
		normalChange(glmapState);
	}
}
