/*
 * The callbacks of the unpacking, which FetchTarget extends; UnzipProgressListener feeds
 * onUnzipProgress, and UnzipTask carries the listener for the run.
 */
package com.amap.api.download;

import java.util.List;

/**
 * Hears the unpacking of a downloaded zip: onUnzipStart, progress, then finished, failed or
 * cancelled.
 */
public interface UnzipListener {
    void onUnzipStart();

    /**
     * The share of the zip's bytes extracted so far, 0 to 100.
     */
    void onUnzipProgress(int percent);

    /**
     * @param files the names of the entries extracted, in the zip's order
     */
    void onUnzipFinished(List<String> files);

    void onUnzipFailed();

    void onUnzipCancelled();
}
