/*
 * Click handler that dismisses the running activity's gpsDialog; the field is read at click time,
 * so it must be set by then.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningGpsDialogDismissListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningGpsDialogDismissListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gpsDialog.dismiss();
    }
}
