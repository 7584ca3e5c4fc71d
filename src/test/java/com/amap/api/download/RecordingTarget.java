/*
 * FetchTarget that appends one string per callback to heard, so tests can compare the exact order
 * of calls. The file name, URL and paths come from the files given to the constructor, and the
 * site tag is always "tag". reset and every start, finish, error and unzip callback are recorded,
 * except unzip progress. That keeps the list independent of how many progress steps an unzip
 * reports.
 */
package com.amap.api.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A FetchTarget that writes down every call it hears. */
class RecordingTarget implements FetchTarget {
    final List<String> heard = new ArrayList<String>();
    final String url;
    final File zip;
    final File unzipDir;

    RecordingTarget(String url, File zip, File unzipDir) {
        this.url = url;
        this.zip = zip;
        this.unzipDir = unzipDir;
    }

    public void reset() { heard.add("reset"); }
    public String getFileName() { return zip.getName(); }
    public String getUrl() { return url; }
    public String getSiteTag() { return "tag"; }
    public String getZipPath() { return zip.getPath(); }
    public String getUnzipDir() { return unzipDir.getPath(); }
    public void onStart() { heard.add("start"); }
    public void onFinish() { heard.add("finish"); }
    /**
     * Errors are recorded by their enum constant name, so a test can match on the ErrorType
     * directly.
     */
    public void onError(DownloadStatus.ErrorType errorType) { heard.add(errorType.name()); }
    public void onUnzipStart() { heard.add("unzipStart"); }
    public void onUnzipProgress(int percent) { }
    /**
     * The file list is appended using List.toString, for example "unzipFinished [a, b]".
     */
    public void onUnzipFinished(List<String> files) { heard.add("unzipFinished " + files); }
    public void onUnzipFailed() { heard.add("unzipFailed"); }
    public void onUnzipCancelled() { heard.add("unzipCancelled"); }
}
