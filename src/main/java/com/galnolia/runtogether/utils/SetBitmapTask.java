/*
 * Runnable posted to an AvatarDownloadTask's target view so the downloaded bitmap is set on that
 * view's UI thread.
 */
package com.galnolia.runtogether.utils;

import android.graphics.Bitmap;

final class SetBitmapTask implements Runnable {
    final AvatarDownloadTask downloadTask;
    final Bitmap bitmap;

    SetBitmapTask(AvatarDownloadTask downloadTask, Bitmap bitmap) {
        this.downloadTask = downloadTask;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        downloadTask.target.setImageBitmap(bitmap);
    }
}
