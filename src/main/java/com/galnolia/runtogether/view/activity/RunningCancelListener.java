/*
 * Cancel listener for a running-screen dialog: a cancel is passed to the activity's onBackPressed,
 * so it behaves like pressing back.
 */
package com.galnolia.runtogether.view.activity;

import android.content.DialogInterface;

final class RunningCancelListener implements DialogInterface.OnCancelListener {
    final RunningActivity activity;

    RunningCancelListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onBackPressed();
    }
}
