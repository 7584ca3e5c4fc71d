/*
 * Carries one UserApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.UserApi;

/**
 * 保留排行榜的Api.
 *
 * @see com.galnolia.runtogether.network.api.UserApi
 */

public final class StudentRankHolder {
    public UserApi api;
}
