/*
 * Resumes an interrupted ranged download of a 20-byte body from positions saved in SettingsStore,
 * served by a local HttpServer that answers only Range requests. The test writes the first 12
 * bytes to disk and saves 12 of 20 as an earlier run would. It then builds the range downloader
 * and the file writer at the fetcher's start position and runs the download. It checks that the
 * file is complete, that the target hears finish before the fetch listener's unpack, and that the
 * saved positions are removed.
 */
package com.amap.api.download;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SiteFetcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What FileDownloadTask does past the licence check, from positions an earlier run saved. */
    @Test
    public void rangeDownloadResumesFromSavedPositionsThenUnpacks() throws Exception {
        final byte[] body = "0123456789abcdefghij".getBytes("UTF-8");
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/f.bin", exchange -> {
            // Expects a header of the form "bytes=from-to": substring(6) drops "bytes=", and the
            // inclusive end is turned into an exclusive one. For example, "bytes=12-19" gives from
            // 12 and to 20, so 8 bytes are sent.
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]);
            int to = Integer.parseInt(range[1]) + 1;
            // 206 Partial Content, with the exact slice length as the content length.
            exchange.sendResponseHeaders(206, to - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, to - from);
            out.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/f.bin";
            File file = new File(folder.getRoot(), "f.bin");
            FileOutputStream partial = new FileOutputStream(file);
            partial.write(body, 0, 12);
            partial.close();
            // These saved positions are what make the fetcher start at 12 instead of 0, as the
            // next assertion shows.
            SettingsStore.getInstance().savePositions(file.getPath(), 12, body.length);
            RecordingTarget target = new RecordingTarget(url, file, folder.getRoot());
            SiteFetcher fetcher = new SiteFetcher(new DownloadParams(url, folder.getRoot().getPath(), "tag", "f.bin"),
                    url, null, target);
            // The fetch listener only records "unpack", so its place after "finish" is visible in
            // heard.
            fetcher.fetchListener = () -> target.heard.add("unpack");
            assertEquals(12, fetcher.startPosition);

            // Both the downloader and the writer start at the saved position, so the fetched bytes
            // are appended after the 12 already on disk.
            fetcher.rangeDownloader = new RangeDownloader(new DownloadRequest(url), fetcher.startPosition, fetcher.endPosition);
            fetcher.fileWriter = new FileAccessor(file.getPath(), fetcher.startPosition);
            fetcher.rangeDownloader.start(fetcher);

            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertEquals(Arrays.asList("finish", "unpack"), target.heard);
            assertNull(SettingsStore.getInstance().getPositions(file.getPath()));
        } finally {
            // stop(0) runs in finally, so the server closes at once even when an assertion fails.
            server.stop(0);
        }
    }
}
