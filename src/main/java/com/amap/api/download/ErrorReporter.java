/*
 * Logs at error level under one tag, with the message "Class.method" and the stack trace; the
 * class cannot be instantiated.
 */
package com.amap.api.download;

import android.util.Log;

/**
 * Reports a caught throwable with the class and method it was caught in.
 */
public final class ErrorReporter {
    private static final String TAG = "AMapDownload";

    private ErrorReporter() {
    }

    public static void report(Throwable e, String className, String methodName) {
        Log.e(TAG, className + "." + methodName, e);
    }
}
