/*
 * Stand-in for the TakePhoto library (not served by any registry here): written from the app's
 * callers only. What a pick or capture produced.
 */
package com.jph.takephoto.model;

public final class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
