/*
 * Because it reads elapsedSeconds inside run(), it shows the value at the moment it runs, not when
 * it was created, so one instance can serve every tick.
 */
package com.galnolia.runtogether.view.activity;

import com.galnolia.runtogether.utils.AppUtils;

/**
 * Refreshes the duration label from elapsedSeconds. It touches a view, so it must run on the UI
 * thread.
 */
final class RunningDurationUpdater implements Runnable {
    final RunningActivity activity;

    RunningDurationUpdater(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.durationText.setText(
                AppUtils.formatDuration(activity.elapsedSeconds));
    }
}
