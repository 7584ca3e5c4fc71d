/*
 * Developer settings screen. It colours the status and navigation bars and shows a toast if the
 * "FC" flag in the "default" preferences is set. It then places a SettingsFragment in the
 * developer_mode_fragment container. The flag is cleared once it has been handled.
 */
package com.galnolia.runtogether.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.crash.CrashReport;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.fragment.SettingsFragment;

import java.util.List;

public class DeveloperModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_mode);
        StatusBarUtils.setNavigationBarColor(getWindow(), R.color.black_overlay);
        StatusBarUtils.setStatusBarColor(getWindow());
        StatusBarUtils.setLightStatusBar(getWindow());
        SharedPreferences sharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
        // The flag defaults to false, so with no stored value the crash-log branch is skipped.
        if (sharedPreferences.getBoolean("FC", false)) {
            List<CrashReport> reports = LocalStore.loadLogs();
            for (CrashReport report : reports)
                new StringBuilder("checkUncaughtException: ").append(report);
            Toast.makeText(this, getText(R.string.UncaughtException), Toast.LENGTH_SHORT).show();
            // Clearing the flag with apply means the toast appears only once per time the flag is
            // set.
            sharedPreferences.edit().putBoolean("FC", false).apply();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.developer_mode_fragment, new SettingsFragment()).commit();
    }

}
