/*
 * Gives RangeDownloader a fixed url and keeps HttpRequest's default 20-second connect and read
 * timeouts unless a caller changes them.
 */
package com.amap.api.download;

/**
 * The request for a file download.
 */
public final class DownloadRequest extends HttpRequest {
    private final String url;

    public DownloadRequest(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
