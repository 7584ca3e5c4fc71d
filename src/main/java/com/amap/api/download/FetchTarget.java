/*
 * SiteFetcher calls onFinish and then, through its fetch listener, the unpacking. ResourceUnzipper
 * reads getZipPath and getUnzipDir once, when it is built.
 */
package com.amap.api.download;

/**
 * The item a caller hands to FileDownloadTask: where to fetch it from, what to save it as and
 * where to unpack it. It hears the download's start, finish and error and, as an UnzipListener,
 * the unpacking that follows a finished download.
 */
public interface FetchTarget extends UnzipListener {
    /**
     * Called at the start of every download run, before anything else.
     */
    void reset();

    /**
     * The name the file is saved under, in DownloadUtils.getStorageDir.
     */
    String getFileName();

    String getUrl();

    String getSiteTag();

    /**
     * The zip to unpack once downloaded: normally DownloadUtils.getStorageDir + File.separator +
     * getFileName.
     */
    String getZipPath();

    /**
     * The folder the zip is unpacked into; made when missing.
     */
    String getUnzipDir();

    void onStart();

    void onFinish();

    /**
     * SiteFetcher passes network_exception for failed or short transfers and file_io_exception for
     * a failed write.
     */
    void onError(DownloadStatus.ErrorType errorType);
}
