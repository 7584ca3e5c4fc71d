/*
 * Subclasses supply download; start records the executor and queues the task, and run only
 * delegates to download.
 */
package com.amap.api.download;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A download that runs on a thread pool: start hands it to the executor, which calls download on
 * one of its threads.
 */
public abstract class DownloadTask implements Runnable {
    /**
     * The executor the task was started on, null before start. A cancel before the task has run
     * removes it from here.
     */
    ThreadPoolExecutor executor;

    public final void start(ThreadPoolExecutor executor) {
        // Set before execute, so the field is already in place if the task runs at once; a second
        // start queues the task again.
        this.executor = executor;
        executor.execute(this);
    }

    @Override
    public final void run() {
        download();
    }

    public abstract void download();
}
