/*
 * Reacts to a click on a run record in the history list by opening MyFootPrintActivity for that
 * record, passing the record's id as an intent extra.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;

import com.galnolia.runtogether.model.RunSummary;
import com.galnolia.runtogether.view.adapter.RunningHistoryAdapter;

final class RunningHistoryFootPrintListener implements RunningHistoryAdapter.OnRecordClickListener {
    final RunningHistoryActivity activity;

    RunningHistoryFootPrintListener(RunningHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordClick(RunSummary record) {
        final Intent intent = new Intent(activity, MyFootPrintActivity.class);
        // The extra is stored under the key "id", so the screen that is opened must read that same
        // key; the extra's type follows RunSummary.getId.
        intent.putExtra("id", record.getId());
        activity.startActivity(intent);
    }
}
