/*
 * Carries one UserApi reference in a public, mutable field that starts null.
 */
package com.galnolia.runtogether.holder;

import com.galnolia.runtogether.network.api.UserApi;

/**
 * 保留班级排行的Api.
 *
 * @see com.galnolia.runtogether.network.api.UserApi
 */

public final class ClassRankHolder {
    public UserApi api;
}
