/*
 * Receives a loaded list of items of type T in one call.
 */
package com.galnolia.runtogether.callback;

import java.util.List;

public interface ListCallback<T> {
    void onListLoaded(List<T> mList);
}
