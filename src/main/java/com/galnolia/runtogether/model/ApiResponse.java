/*
 * Wraps a server reply as a payload of type T, a message and an int status, all read-only through
 * getters; toString turns it back into JSON with a new Gson instance.
 */
package com.galnolia.runtogether.model;

import com.google.gson.Gson;

/**
 * 服务器响应对象模型.
 *
 * @param <T> 响应数据类型
 */

public final class ApiResponse<T> {
    private T data;
    private String message;
    private int status;

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final int getStatus() {
        return status;
    }

    @Override
    public final String toString() {
        return new Gson().toJson(this);
    }
}
