/*
 * Back-button click handler for the running history screen: every click finishes the
 * RunningHistoryActivity given to the constructor.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningHistoryBackClickListener implements View.OnClickListener {
    final RunningHistoryActivity activity;

    RunningHistoryBackClickListener(RunningHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
