/*
 * A non-instantiable holder of the error kinds; SiteFetcher reports network_exception for failed
 * transfers and file_io_exception when a block cannot be written.
 */
package com.amap.api.download;

/**
 * 下载状态
 */
public final class DownloadStatus {

    private DownloadStatus() {
    }

    /**
     * Why a download ended without its file: no network, a failed licence check or request, or a
     * file that could not be written.
     */
    public enum ErrorType {
        network_exception,
        amap_exception,
        file_io_exception
    }
}
