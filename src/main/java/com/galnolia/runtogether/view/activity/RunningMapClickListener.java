/*
 * Map tap listener: a tap while the activity is not following the user turns following back on; a
 * tap while already following does nothing.
 */
package com.galnolia.runtogether.view.activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

final class RunningMapClickListener implements AMap.OnMapClickListener {
    final RunningActivity activity;

    RunningMapClickListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (!activity.isFollowingUser) {
            activity.startFollowingUser();
        }
    }
}
