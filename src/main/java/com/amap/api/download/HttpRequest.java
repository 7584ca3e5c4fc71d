/*
 * Base of the requests RangeDownloader runs; subclasses give the url, and the public timeouts can
 * be changed per request.
 */
package com.amap.api.download;

/**
 * A request to an http url, with its timeouts in milliseconds.
 */
public abstract class HttpRequest {
    public int connectTimeout = 20000;
    public int readTimeout = 20000;

    public abstract String getUrl();
}
