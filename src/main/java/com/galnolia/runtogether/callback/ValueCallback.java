/*
 * Receives a single result of type T in one call.
 */
package com.galnolia.runtogether.callback;

public interface ValueCallback<T> {
    void onResult(T value);
}
