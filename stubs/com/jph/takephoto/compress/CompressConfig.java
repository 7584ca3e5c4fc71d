/*
 * Stand-in for the TakePhoto library (not served by any registry here): written from the app's
 * callers only. Limits for the compressed copy of a picked or captured photo.
 */
package com.jph.takephoto.compress;

public final class CompressConfig {
    private final int maxSize;
    private final int maxPixel;

    private CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    /**
     * The largest file size in bytes; 0 for no limit.
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * The longest side in pixels; 0 for no limit.
     */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static final class Builder {
        private int maxSize;
        private int maxPixel;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(maxSize, maxPixel);
        }
    }
}
