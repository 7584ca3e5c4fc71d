/*
 * Stand-in for the AMap renderer (the map engine cannot run here): the layer drawn over the map.
 * It keeps its visibility and counts the refreshes asked of it instead of drawing.
 */
package com.amap.api.download;

import android.view.View;

public class OverlayLayer {
    private int visibility = View.VISIBLE;
    public int refreshCount = 0;

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }

    public void refresh() {
        refreshCount++;
    }
}
