/*
 * Click handler that closes the running screen's beyondDialog; activity.beyondDialog must already
 * exist when the click arrives.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningBeyondDialogCloseListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningBeyondDialogCloseListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Acts on beyondDialog, the same dialog RunningWarnDialogDismissListener closes.
        activity.beyondDialog.dismiss();
    }
}
