/*
 * Stand-in for the AMap renderer (the map engine cannot run here): the indoor floor wheel. It
 * keeps its items, selection, scroll position and visibility; shownItems is what it would draw
 * after refreshItems. Posted tasks run on the main looper, as a view's do.
 */
package com.amap.api.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FloorWheelView {
    public List<String> items;
    /** Empty entries padded at each end, so the first and last floors can reach the middle. */
    public int offset = 1;
    public int selectedIndex = 0;
    public int scrollPosition = 0;
    public List<String> shownItems = new ArrayList<String>();
    private boolean visible = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void refreshItems() {
        shownItems = items == null ? new ArrayList<String>() : new ArrayList<String>(items);
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void scrollTo(int position) {
        scrollPosition = position;
    }
}
