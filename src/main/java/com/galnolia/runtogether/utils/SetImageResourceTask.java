/*
 * Runnable posted after a failed avatar download that puts the task's placeholder drawable back on
 * its target view.
 */
package com.galnolia.runtogether.utils;

final class SetImageResourceTask implements Runnable {
    final AvatarDownloadTask downloadTask;

    SetImageResourceTask(AvatarDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final void run() {
        downloadTask.target.setImageResource(downloadTask.placeholderRes);
    }
}
