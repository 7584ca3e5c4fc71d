/*
 * Background loop that, while the locating dialog is showing, posts the next tip to the UI thread
 * every 7.5 seconds and cycles through AppConfig.dialogContentIds.
 */
package com.galnolia.runtogether.view.activity;

import android.annotation.SuppressLint;

import com.galnolia.runtogether.config.AppConfig;

final class RunningTipsLoop implements Runnable {
    final RunningActivity activity;

    RunningTipsLoop(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int i = 0;
            while (activity.isLocatingDialogShowing()) {
                // Taking the index modulo the array length keeps it in range; with three ids, i
                // runs 0, 1, 2, 0, and so on.
                i %= AppConfig.dialogContentIds.length;
                @SuppressLint("ResourceType") final int tipResId = AppConfig.dialogContentIds[i];
                activity.runOnUiThread(new RunningTipRunnable(this, tipResId));
                // Because of this sleep the loop must run off the UI thread; the dialog check
                // happens only between sleeps.
                Thread.sleep(7500);
                i++;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop early, even if the dialog is still showing.
            e.printStackTrace();
        }
    }
}
