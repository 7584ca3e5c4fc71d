/*
 * Runs one blocking HTTP range request per call to start and streams 8 KB blocks to a
 * RangeListener. cancel, from any thread, sets a volatile flag that the read loop checks. The
 * listener decides what happens to the bytes and to the outcome; SiteFetcher is the listener here.
 */
package com.amap.api.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the bytes from startPosition up to (not including) endPosition of a request's url and
 * hands them to a listener as they arrive. cancel stops the transfer after the current block.
 */
public final class RangeDownloader {

    /**
     * Hears the transfer: onData for each block, then exactly one of onFinish, onStop (after
     * cancel) or onException.
     */
    public interface RangeListener {
        /**
         * data is a buffer that is reused for the next block, so it must be used before returning;
         * offset is the file position of data[0].
         */
        void onData(byte[] data, int length, long offset);

        void onFinish();

        void onStop();

        void onException(Throwable e);
    }

    private final HttpRequest request;
    private final long startPosition;
    private final long endPosition;
    private volatile boolean cancelled = false;

    public RangeDownloader(HttpRequest request, long startPosition, long endPosition) {
        this.request = request;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Runs the transfer on the calling thread and returns when it has ended.
     */
    public void start(RangeListener listener) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            // The Range end is inclusive, hence endPosition - 1: start 0 and end 1000 ask for
            // bytes=0-999.
            connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + (endPosition - 1));
            int code = connection.getResponseCode();
            // A server that ignores the range answers 200 with the whole file, which only fits a
            // transfer from the start.
            if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && startPosition == 0)) {
                listener.onException(new IOException("HTTP " + code));
                return;
            }
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long offset = startPosition;
            int length;
            // The flag is read before each read, so a cancel before start still connects and then
            // ends in onStop. Reaching endPosition stops the reading even if the server sends
            // more.
            while (!cancelled && offset < endPosition && (length = in.read(buffer)) != -1) {
                listener.onData(buffer, length, offset);
                offset += length;
            }
            if (cancelled) {
                listener.onStop();
            } else {
                // A stream that ends early also lands here; the listener compares the positions
                // itself.
                listener.onFinish();
            }
        } catch (IOException e) {
            listener.onException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
