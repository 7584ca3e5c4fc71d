/*
 * Reports that a load finished, or passes the failure cause on error.
 */
package com.galnolia.runtogether.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable t);
}
