/*
 * Carries one RankApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.RankApi;

/**
 * 保留返回单个值的Api.
 *
 * @see com.galnolia.runtogether.network.api.RankApi
 */

public final class ValueHolder {
    public RankApi api;
}
