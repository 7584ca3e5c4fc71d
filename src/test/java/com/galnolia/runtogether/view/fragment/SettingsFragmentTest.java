/*
 * Exercises the settings list shown by DeveloperModeActivity. A fresh activity is opened before
 * each test. click finds an entry by comparing each list item's Preference title with a string
 * resource, then clicks it through the ListView shadow. Each test checks what the click produced:
 * a toast, a started activity, the stored crash log, the AppConfig flag, or the developers dialog
 * with its clipboard copies. shown gathers the text visible under a view. The assertions expect it
 * as a title, a newline, two spaces and then the summary.
 */
package com.galnolia.runtogether.view.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.Start;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.crash.Contributor;
import com.galnolia.runtogether.utils.crash.CrashReport;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.DeveloperModeActivity;
import com.galnolia.runtogether.view.activity.ExceptionLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Used to resolve string resources and the clipboard service, and for the external files
     * folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(DeveloperModeActivity.class).setup().get();
    }

    /**
     * Only items the adapter holds are searched. The first title that matches is clicked, and no
     * match fails the test with the missing title.
     */
    private void click(int titleId) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Preference) list.getItemAtPosition(i)).getTitle().equals(app.getString(titleId))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no entry " + app.getString(titleId));
    }

    private static String shown(View view) {
        return Start.visibleTexts(view, new StringBuilder()).toString();
    }

    /**
     * Gives the text of the latest toast, or null when none has been shown since the last reset.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void switchIsKeptAndMirrored() {
        click(R.string.exception_log);
        // The click on the switch leaves the flag false.
        assertFalse(AppConfig.exceptionLogEnabled);
        // Setting the field directly does not store it. init reads the stored value back and
        // overwrites the field, so it is false again.
        AppConfig.exceptionLogEnabled = true;
        AppConfig.init(app); // as at the next start
        assertFalse(AppConfig.exceptionLogEnabled);
    }

    @Test
    public void showListsReportsNewestFirst() throws Exception {
        LocalStore.saveLog(new CrashReport("older", "info", null));
        Thread.sleep(1100); // the log's dates are to the second
        LocalStore.saveLog(new CrashReport("newer", "info", null));
        click(R.string.show_exception_log);
        // The started intent is captured here and used to build ExceptionLogActivity, so that
        // activity sees the same extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExceptionLogActivity.class.getName(), next.getComponent().getClassName());
        String list = shown(Robolectric.buildActivity(ExceptionLogActivity.class, next).setup().get().getWindow().getDecorView());
        // The indexOf >= 0 check matters: a missing "newer" gives -1, which would otherwise pass
        // as coming first. The message is the whole text, so a failure shows what was listed.
        assertTrue(list, list.indexOf("newer") >= 0 && list.indexOf("newer") < list.indexOf("older"));
    }

    @Test
    public void exportWritesTheLogOrToastsFailure() throws Exception {
        LocalStore.saveLog(new CrashReport("boom", "info", null));
        click(R.string.export_exception_log);
        assertEquals(app.getString(R.string.export_success), toast());
        // The export target is exception_log.txt in the app's external files folder.
        File file = new File(app.getExternalFilesDir(null), "exception_log.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("boom"));
        // Both steps sit inside assertTrue, so the test stops if the swap did not happen.
        assertTrue(file.delete() && file.mkdir()); // a folder in its place: writing fails
        click(R.string.export_exception_log);
        assertEquals(app.getString(R.string.export_fail), toast());
    }

    @Test
    public void clearEmptiesTheLog() {
        LocalStore.saveLog(new CrashReport("boom", "info", null));
        click(R.string.clear_exception_log);
        // Clearing must empty the stored logs, not just the screen, and then toast success.
        assertTrue(LocalStore.loadLogs().isEmpty());
        assertEquals(app.getString(R.string.clear_success), toast());
    }

    @Test
    public void developersAreListedAndCopied() {
        click(R.string.show_developers);
        // Lets the dialog's RecyclerView lay out its rows before they are counted. Every
        // contributor must have a row attached at once.
        ShadowLooper.idleMainLooper();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        RecyclerView rows = (RecyclerView) custom.getChildAt(0);
        assertEquals(AppConfig.contributors.length, rows.getChildCount());
        String list = shown(rows);
        for (Contributor contributor : AppConfig.contributors) {
            assertTrue(list, list.contains(contributor.name + "\n  " + contributor.mail));
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        Contributor last = AppConfig.contributors[AppConfig.contributors.length - 1];
        // The last row is used, so the check covers the row's own data and not just the first one.
        // A tap copies only the mail. The long press at 274 copies contributor.toString().
        rows.getChildAt(AppConfig.contributors.length - 1).performClick();
        assertEquals(last.mail, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.mail_copied), toast());
        rows.getChildAt(AppConfig.contributors.length - 1).performLongClick();
        assertEquals(last.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.information_copied), toast());
    }

    @Test
    public void everySixthTapToastsAndVersionIsShown() {
        ListView list = activity.findViewById(android.R.id.list);
        // ListView only creates views for rows on screen, so the list is scrolled to the last
        // entry before its text is read.
        list.setSelection(list.getCount() - 1); // scrolled down to the version entry
        ShadowLooper.idleMainLooper();
        assertTrue(shown(list).contains(app.getString(R.string.version_code) + "\n  1.0.2\n"));
        // Each pair holds an entry's title and the toast expected on every sixth tap of it. The
        // second entry's count is tested after the first's twelve taps, so the two counts must be
        // separate.
        int[][] entries = {{R.string.open_source, R.string.no_choice}, {R.string.version_code, R.string.version_code_show}};
        for (int[] entry : entries) {
            for (int tap = 1; tap <= 12; tap++) {
                // Reset before each tap, so a toast from an earlier tap cannot satisfy this one.
                ShadowToast.reset();
                click(entry[0]);
                // Taps 6 and 12 must show the toast, and every other tap must show none (null).
                assertEquals("tap " + tap, tap % 6 == 0 ? app.getString(entry[1]) : null, toast());
            }
        }
    }
}
