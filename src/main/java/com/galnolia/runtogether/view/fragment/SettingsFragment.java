/*
 * Settings screen built from preferences XML. Taps are dispatched by matching each preference's
 * title against string resources. They can open the exception log screen, export or clear logs
 * with a result toast, show a developer list dialog built on the first tap, or count taps on two
 * entries. While the fragment is resumed it listens for preference changes and copies the
 * exception-log switch into AppConfig.exceptionLogEnabled.
 */
package com.galnolia.runtogether.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.crash.Contributor;
import com.galnolia.runtogether.utils.crash.LogFiles;
import com.galnolia.runtogether.view.activity.ExceptionLogActivity;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Looked up once in onCreate; its checked state is read whenever its key changes.
     */
    private SwitchPreference exceptionLogPreference;
    /**
     * Built on the first "show developers" tap and reused on every tap after that.
     */
    private Dialog developerDialog;

    /**
     * |0 -> 开源协议
     * |1 -> 版本号
     */
    private int[] clickCounts = new int[2];

    /**
     * Gives a plain String, so equals can compare it with preference titles and keys.
     */
    private String getTextOf(int textId) {
        return getText(textId).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The switch is found by key, which is the text of R.string.exception_log.
        exceptionLogPreference = (SwitchPreference) findPreference(getTextOf(R.string.exception_log));
        Preference versionPreference = findPreference(getTextOf(R.string.version_code));
        // The version summary is set here in code rather than taken from the XML.
        versionPreference.setSummary("1.0.2");
        // Registered in onCreate and again in onResume; onPause unregisters, so changes made while
        // paused are not copied.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Branches match on titles, not keys, so changing a title string changes which branch a
        // preference reaches; a title with no match goes straight to super.
        if (preference.getTitle().equals(getTextOf(R.string.show_exception_log))) {
            startActivity(new Intent(getActivity(), ExceptionLogActivity.class));
        } else if (preference.getTitle().equals(getTextOf(R.string.export_exception_log))) {
            // The boolean from writeLogs chooses between the success and the failure toast;
            // clearLogs below works the same way.
            if (LogFiles.writeLogs()) {
                Toast.makeText(getActivity(), getText(R.string.export_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.export_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (preference.getTitle().equals(getTextOf(R.string.clear_exception_log))) {
            if (LogFiles.clearLogs()) {
                Toast.makeText(getActivity(), getText(R.string.clear_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.clear_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (preference.getTitle().equals(getTextOf(R.string.show_developers))) {
            if (developerDialog == null) {
                // The dialog holds a RecyclerView over AppConfig.contributors: a tap copies a
                // contributor's mail, and a long press copies the whole entry.
                RecyclerView developerRecycler = new RecyclerView(getActivity());
                DeveloperAdapter adapter = new DeveloperAdapter(this,
                        getActivity(), AppConfig.contributors);
                adapter.setOnItemClickListener(new DeveloperMailCopyListener(this, adapter));
                adapter.setOnItemLongClickListener(new DeveloperInfoCopyListener(this, adapter));
                developerRecycler.setAdapter(adapter);
                developerRecycler.setLayoutManager(
                        new LinearLayoutManager(getActivity()));
                developerDialog = new AlertDialog.Builder(getActivity())
                        .setView(developerRecycler)
                        .setTitle(R.string.show_developers)
                        .create();
            }
            developerDialog.show();
        } else if (preference.getTitle().equals(getTextOf(R.string.open_source))) {
            // Taps 1 to 5 silently raise the count from 0 to 5; the sixth tap sees 5, resets it to
            // 0 and shows the toast, so the toast appears on every sixth tap.
            if (clickCounts[0] < 5) {
                clickCounts[0]++;
            } else {
                clickCounts[0] = 0;
                Toast.makeText(getActivity(), R.string.no_choice, Toast.LENGTH_SHORT).show();
            }
        } else if (preference.getTitle().equals(getTextOf(R.string.version_code))) {
            // Same six-tap cycle for the version entry, with its own counter in slot 1.
            if (clickCounts[1] < 5) {
                clickCounts[1]++;
            } else {
                clickCounts[1] = 0;
                Toast.makeText(getActivity(), R.string.version_code_show, Toast.LENGTH_SHORT).show();
            }
        }
        // super is always called, so default preference handling still runs and its result is
        // returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        // Re-registers after onPause removed the listener.
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the exception-log key is handled; the value comes from the switch preference, not
        // from the sharedPreferences argument.
        if (key.equals(getTextOf(R.string.exception_log))) {
            AppConfig.exceptionLogEnabled = exceptionLogPreference.isChecked();
        }
    }

    /**
     * Non-static inner class, so DeveloperAdapter builds it through a SettingsFragment instance.
     */
    final class DeveloperViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView mailView;

        public DeveloperViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(Object o) {
            final Contributor contributor = (Contributor) o;
            // The two TextViews are looked up on the first bind and kept in fields, so later binds
            // of a recycled holder reuse them.
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.item_developer_name);
                mailView = (TextView) itemView.findViewById(R.id.item_developer_mail);
            }
            nameView.setText(contributor.name);
            mailView.setText(contributor.mail);
        }
    }
}
