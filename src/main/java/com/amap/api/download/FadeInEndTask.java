/*
 * Runnable run after a fade-in ends. It stores the listener's index as the map's currentIndex and,
 * if a view controller exists, makes its overlay layer visible.
 */
package com.amap.api.download;

import android.view.View;

final class FadeInEndTask implements Runnable {
	final FadeInAnimationListener listener;

	FadeInEndTask(final FadeInAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.listener.map.currentIndex = this.listener.index;
		if (this.listener.map.viewController != null) {
			this.listener.map.viewController.overlayLayer.setVisibility(View.VISIBLE);
		}
	}
}
