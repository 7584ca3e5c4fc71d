/*
 * A SiteFetcher is built per run, and its constructor loads any saved positions for the file path.
 * As RangeListener it writes each block and advances startPosition. When the transfer ends it
 * either completes the file or saves where it stopped. Its state is the position pair plus the
 * open writer, which is always closed before positions are saved or cleared.
 */
package com.amap.api.download;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 站点文件下载: fetches one file into params.saveDir, resuming where an earlier run of the same
 * file stopped. FileDownloadTask drives it; RangeDownloader hands it the bytes.
 */
public final class SiteFetcher implements RangeDownloader.RangeListener {

    /**
     * Hears that the whole file is on disk, after the download listener's onFinish.
     */
    public interface FetchListener {
        void unpackFiles();
    }

    final DownloadParams params;
    final String url;
    final Context context;
    final FetchTarget downloadListener;
    FetchListener fetchListener;
    /**
     * True unless positions of an earlier run of this file were saved: then the run goes on from
     * startPosition.
     */
    boolean restart = true;
    long contentLength = -1L;
    long startPosition = 0L;
    long endPosition = 0L;
    volatile RangeDownloader rangeDownloader;
    FileAccessor fileWriter;

    public SiteFetcher(DownloadParams params, String url, Context context, FetchTarget downloadListener) {
        this.params = params;
        this.url = url;
        this.context = context;
        this.downloadListener = downloadListener;
        // The key is saveDir plus the separator plus saveName, so a run for the same file path
        // picks up the positions an earlier run stored.
        long[] saved = SettingsStore.getInstance().getPositions(getSavePath());
        if (saved != null) {
            startPosition = saved[0];
            endPosition = saved[1];
            restart = false;
        }
    }

    private String getSavePath() {
        return params.saveDir + File.separator + params.saveName;
    }

    /**
     * The length the server gives for the file: -1 when it gives none, -2 when it answers with an
     * error status. A failed connection throws.
     */
    long fetchContentLength() throws AMapException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // This length probe uses its own 30-second timeouts, not HttpRequest's.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return -2L;
            }
            // getContentLength is -1 when the header is absent or its value does not fit an int.
            return connection.getContentLength();
        } catch (IOException e) {
            throw new AMapException(AMapException.ERROR_CONNECTION);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file is whole: the saved positions are dropped, the listener hears onFinish and the
     * fetch listener unpacks it.
     */
    void completeDownload() {
        // Closed first, so the bytes are on disk before onFinish and the unpacking; clearing the
        // positions makes the next run start at zero.
        closeWriter();
        SettingsStore.getInstance().clearPositions(getSavePath());
        if (downloadListener != null) {
            downloadListener.onFinish();
        }
        if (fetchListener != null) {
            fetchListener.unpackFiles();
        }
    }

    private void closeWriter() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileWriter = null;
        }
    }

    /**
     * Closes the file and saves how far it got, so the next run resumes there.
     */
    private void stopAt(long position) {
        closeWriter();
        // endPosition is kept, so a resumed run aims for the same end.
        SettingsStore.getInstance().savePositions(getSavePath(), position, endPosition);
    }

    @Override
    public void onData(byte[] data, int length, long offset) {
        try {
            // The block goes wherever the writer stands, and offset only advances startPosition.
            // startPosition moves only after a successful write; example: offset 8192 with length
            // 8192 gives 16384.
            fileWriter.write(data, 0, length);
            startPosition = offset + length;
        } catch (IOException e) {
            // The transfer is stopped; onStop then saves the position reached.
            rangeDownloader.cancel();
            if (downloadListener != null) {
                downloadListener.onError(DownloadStatus.ErrorType.file_io_exception);
            }
        }
    }

    /**
     * A stream that ends before endPosition counts as a broken connection.
     */
    @Override
    public void onFinish() {
        if (startPosition < endPosition) {
            // Example: with endPosition 10000, a stream ending at 6000 saves 6000 and reports
            // network_exception.
            onException(new IOException("stream ended at " + startPosition + " of " + endPosition));
        } else {
            completeDownload();
        }
    }

    @Override
    public void onStop() {
        // No listener call here: a cancel is not an error, and a failed write was already reported
        // in onData.
        stopAt(startPosition);
    }

    @Override
    public void onException(Throwable e) {
        // Also reached for a refused status or a failed connection in RangeDownloader.
        stopAt(startPosition);
        if (downloadListener != null) {
            downloadListener.onError(DownloadStatus.ErrorType.network_exception);
        }
    }
}
