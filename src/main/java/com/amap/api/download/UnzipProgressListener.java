/*
 * Converts byte counts into whole percents.
 */
package com.amap.api.download;

/**
 * Turns the bytes extracted so far into a percentage for an UnzipListener, which may be null.
 */
public final class UnzipProgressListener {
    private final UnzipListener listener;

    public UnzipProgressListener(UnzipListener listener) {
        this.listener = listener;
    }

    public void onProgress(long done, long total) {
        if (listener != null && total > 0) {
            // Integer division truncates, so 1 byte of 3 gives 33; with a total of 0 nothing is
            // sent.
            listener.onUnzipProgress((int) (done * 100 / total));
        }
    }
}
