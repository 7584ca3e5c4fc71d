/*
 * Click handler for a warning dialog's button: every click dismisses the running activity's
 * beyondDialog and keeps no state of its own.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningWarnDialogDismissListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningWarnDialogDismissListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismisses beyondDialog. RunningBeyondDialogCloseListener closes this same dialog.
        activity.beyondDialog.dismiss();
    }
}
