/*
 * Carries one UserApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.UserApi;

/**
 * 保留跑步概要列表的Api.
 *
 * @see com.galnolia.runtogether.network.api.UserApi
 */

public final class SummaryListHolder {
    public UserApi api;
}
