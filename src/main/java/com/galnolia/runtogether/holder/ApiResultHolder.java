/*
 * Carries one RankApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.RankApi;

/**
 * 保留RankApi的一个实例.
 *
 * @see com.galnolia.runtogether.network.api.RankApi
 */

public final class ApiResultHolder {
    public RankApi api;
}
