/*
 * Carries one RankApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.RankApi;

/**
 * 保留个人信息的Api.
 *
 * @see com.galnolia.runtogether.network.api.RankApi
 */

public final class UserInfoHolder {
    public RankApi api;
}
