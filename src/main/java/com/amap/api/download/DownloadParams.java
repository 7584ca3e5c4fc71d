/*
 * An immutable bundle of where a download comes from and where it lands; SiteFetcher joins saveDir
 * and saveName into the file path that keys saved resume positions.
 */
package com.amap.api.download;

/**
 * 下载参数: the file is fetched from url and saved as saveDir + File.separator + saveName.
 */
public final class DownloadParams {
    public final String url;
    public final String saveDir;
    public final String siteTag;
    public final String saveName;

    public DownloadParams(String url, String saveDir, String siteTag, String saveName) {
        this.url = url;
        this.saveDir = saveDir;
        this.siteTag = siteTag;
        this.saveName = saveName;
    }
}
