package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningGpsDialogCloseListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningGpsDialogCloseListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Acts on beyondDialog, the same dialog RunningWarnDialogDismissListener closes.
        activity.beyondDialog.dismiss();
    }
}
