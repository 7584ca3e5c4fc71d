/*
 * Map touch listener that turns off following once a drag (ACTION_MOVE) arrives while following is
 * on; presses and releases alone change nothing.
 */
package com.galnolia.runtogether.view.activity;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;

final class RunningMapTouchListener implements AMap.OnMapTouchListener {
    final RunningActivity activity;

    RunningMapTouchListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Together with RunningMapClickListener, dragging turns following off and a later tap
        // turns it back on.
        if (event.getAction() == MotionEvent.ACTION_MOVE &&
                activity.isFollowingUser) {
            activity.stopFollowingUser();
        }
    }
}
