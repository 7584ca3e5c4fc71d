/*
 * Stand-in for the TakePhoto library (not served by any registry here): written from the app's
 * callers only. One taken picture, as its compressed copy on disk.
 */
package com.jph.takephoto.model;

public final class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * The compressed copy in the cache dir; null when there is none.
     */
    public String getCompressPath() {
        return compressPath;
    }
}
