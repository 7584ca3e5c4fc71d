/*
 * Click handler that only dismisses the running activity's exitDialog; nothing else about the
 * running screen changes.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RunningDialogDismissListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningDialogDismissListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();
    }
}
