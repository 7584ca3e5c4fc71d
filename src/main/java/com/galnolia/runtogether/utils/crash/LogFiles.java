/*
 * Both static methods go through LocalStore, catch the IO or SQL failure, print it and return
 * false, so callers only need to check the result.
 */
package com.galnolia.runtogether.utils.crash;

import android.content.Context;
import android.database.SQLException;

import com.galnolia.runtogether.App;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.storage.LocalStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Export and clear of the crash logs kept by LocalStore. Both report success as a boolean.
 */
public final class LogFiles {

    /**
     * Writes every stored crash report, newest first, to exception_log.txt in the app's external
     * files dir, or in its internal files dir when no external storage is mounted.
     */
    public static boolean writeLogs() {
        Context context = App.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        Writer writer = null;
        try {
            // Loaded before the file is opened, so a database failure leaves the previous export
            // untouched.
            List<CrashReport> reports = LocalStore.loadLogs();
            // Opened without append, so each export replaces the last exception_log.txt; with no
            // reports the file ends up empty.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "exception_log.txt")), "UTF-8");
            for (CrashReport report : reports) {
                writer.write("----------------------------\n" + report + "\n");
            }
            writer.flush();
            return true;
        } catch (IOException | SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            // writer is still null here when loading or opening failed.
            AppUtils.closeQuietly(writer);
        }
    }

    /**
     * Deletes the stored reports through LocalStore; false means LocalStore threw an SQLException.
     */
    public static boolean clearLogs() {
        try {
            LocalStore.clearLogs();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
