/*
 * Carries one RecordApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.RecordApi;

/**
 * 保留学生完成度的Api.
 *
 * @see com.galnolia.runtogether.network.api.RecordApi
 */

public final class RunCompletionHolder {
    public RecordApi api;
}
