/*
 * Click handler that opens the system location settings screen through the standard
 * ACTION_LOCATION_SOURCE_SETTINGS intent; the running activity itself is left unchanged.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class RunningLocationSettingsListener implements View.OnClickListener {
    final RunningActivity activity;

    RunningLocationSettingsListener(RunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
