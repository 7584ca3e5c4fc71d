/*
 * Animation listener that ignores the start. When the animation ends, it posts a FadeInEndTask to
 * the map's handler, so the end work runs on that handler's thread with the captured index.
 */
package com.amap.api.download;

import com.amap.api.maps.model.animation.Animation;

final class FadeInAnimationListener implements Animation.AnimationListener {
	final MapViewImpl map;
	final int index;

	FadeInAnimationListener(final MapViewImpl map, final int index) {
		this.index = index;
		this.map = map;
	}

	@Override
	public final void onAnimationEnd() {
		this.map.handler.post(new FadeInEndTask(this));

	}

	@Override
	public final void onAnimationStart() {
	}
}
