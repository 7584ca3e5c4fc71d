/*
 * Runnable that dismisses the running activity's locatingDialog, so it can be posted to the UI
 * thread.
 */
package com.galnolia.runtogether.view.activity;

final class RunningDismissRunnable implements Runnable {
    final RunningActivity activity;

    RunningDismissRunnable(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.locatingDialog.dismiss();
    }
}
