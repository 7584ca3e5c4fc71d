/*
 * Logs at error level under its own tag, with the message "Class.method" and the stack trace;
 * LocationClientWrapper uses it.
 */
package com.amap.api.download;

import android.util.Log;

/**
 * Logs errors caught around the location client.
 */
public final class LogUtil {
    private static final String TAG = "AMapLocation";

    private LogUtil() {
    }

    public static void logError(Throwable e, String className, String methodName) {
        Log.e(TAG, className + "." + methodName, e);
    }
}
