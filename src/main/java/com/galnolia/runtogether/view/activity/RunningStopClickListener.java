/*
 * Handles the confirm-stop click. It first shuts down step counting, then closes the screen if
 * there is no valid run. Otherwise it fills in the path record, saves it locally, starts a sync
 * with the activity as its callback, and shows a progress dialog. The exit dialog is dismissed in
 * both cases.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.view.View;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.presenter.SyncManager;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.step.StepManager;
import com.galnolia.runtogether.utils.storage.LocalStore;

final class RunningStopClickListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningStopClickListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final StepManager stepManager = activity.stepCounter;
        // Clearing the listeners and unregistering the sensor listener before pausing means no
        // further step events reach the activity while the record is being saved.
        stepManager.listeners.clear();
        stepManager.sensorManager.unregisterListener(stepManager.sensorListener);
        stepManager.pause();
        // If there is no path record, or the run is not marked valid, nothing is saved or synced
        // and the activity just finishes.
        if (activity.pathRecord == null || !activity.isValidRun) {
            activity.finish();
        } else {
            // The end time is in whole seconds; for example, 1234567 ms becomes 1234.
            activity.pathRecord.setEndTime(System.currentTimeMillis() / 1000);
            activity.pathRecord.setDuration(String.valueOf(activity.elapsedSeconds));
            activity.pathRecord.setDistance(activity.runningDistance);
            activity.pathRecord.setDate(AppUtils.getTodayDate());
            activity.pathRecord.setStudentId(String.valueOf(UserSession.getCurrentStudent().getStudent_id()));
            // The step count is read from the detector after the pause, so it is the run's final
            // count.
            LocalStore.saveRunRecord(activity.pathRecord.toRecord(stepManager.detector.getStepCount()));
            SyncManager.setCallback(activity);
            SyncManager.syncRecords();
            if (activity.loadingDialog == null) {
                // The dialog is created on the first stop, with an indeterminate spinner and with
                // the last argument false so it cannot be cancelled; later stops show the same
                // instance again.
                activity.loadingDialog = ProgressDialog.show(activity, null,
                        activity.getText(R.string.synchronizing), true, false);
            } else {
                activity.loadingDialog.show();
            }
        }
        activity.exitDialog.dismiss();
    }
}
