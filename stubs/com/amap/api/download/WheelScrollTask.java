/*
 * Stand-in for the AMap renderer (the map engine cannot run here): scrolls the floor wheel to a
 * position when run.
 */
package com.amap.api.download;

final class WheelScrollTask implements Runnable {
    final FloorWheelView view;
    final int position;

    WheelScrollTask(FloorWheelView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        view.scrollTo(position);
    }
}
