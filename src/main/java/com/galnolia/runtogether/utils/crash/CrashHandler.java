/*
 * Catches every uncaught exception in the process and takes one of two paths. A deliberate
 * CrashException starts developer mode and keeps the main thread looping. Anything else is
 * optionally saved as a CrashReport through LocalStore and flagged in preferences, then forwarded
 * to the handler that was installed before. The constructor installs the handler, and the context
 * is held for as long as the handler stays installed.
 */
package com.galnolia.runtogether.utils.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.DeveloperModeActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the default uncaught-exception handler when created, keeping the handler
 * that was there before.
 * <p>
 * A CrashException opens developer mode and the app goes on. Any other exception is logged when
 * AppConfig.exceptionLogEnabled is set, marked by the "FC" flag in the "default" preferences for
 * DeveloperModeActivity, and then handed on to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Read before the swap on the next line; reading it afterwards would return this handler
        // itself, and forwarding would recurse.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex instanceof CrashException) {
            // FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity is not
            // itself an activity.
            context.startActivity(new Intent(context, DeveloperModeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The exception has left the main thread's loop. Looping again keeps the UI alive, so
            // the activity above can start.
            if (thread == Looper.getMainLooper().getThread()) {
                Looper.loop();
            }
            // previousHandler is skipped on this path, so the exception goes no further down the
            // chain.
            return;
        }
        if (AppConfig.exceptionLogEnabled) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // Locale.US keeps the digits ASCII whatever the device language, which the stored date
            // format relies on.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            LocalStore.saveLog(new CrashReport(trace.toString(), getInformation(thread), date));
            // commit() writes before returning, so the flag is stored before control passes to
            // previousHandler.
            context.getSharedPreferences("default", Context.MODE_PRIVATE)
                    .edit().putBoolean("FC", true).commit();
        }
        // Null when no handler was installed before this one; then nothing more is done here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds the information block of a CrashReport: an App line with package, versionName and
     * versionCode, then Device, Android and Thread lines. If the package lookup fails, the App
     * line is left out and the rest still follows.
     */
    private String getInformation(Thread thread) {
        StringBuilder builder = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.append("App: ").append(info.packageName).append(" ").append(info.versionName)
                    .append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
                .append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n")
                .append("Thread: ").append(thread.getName());
        return builder.toString();
    }
}
