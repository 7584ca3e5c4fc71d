/*
 * Drives FileDownloadTask against a RecordingTarget, whose heard list records callback names in
 * order, and asserts that sequence on each path: no network, refused licence, early cancel, and
 * unpacking a good, missing, cancelled or corrupt archive. The download tests end before any
 * request; the unpack tests call download first, then write the zip themselves.
 */
package com.amap.api.download;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTaskTest {
    private Context context;
    private RecordingTarget target;
    private FileDownloadTask task;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The archive and the unzip folder are both placed under the storage dir that
        // DownloadUtils gives for this context.
        File dir = new File(DownloadUtils.getStorageDir(context));
        // The url is never requested: every run ends before the request.
        target = new RecordingTarget("http://localhost:9/city.zip", new File(dir, "city.zip"), new File(dir, "city"));
        // Built again before every test, so a cancel in one test does not carry over to the next.
        task = new FileDownloadTask(target, context, (byte) 0);
    }

    private void writeZip(String... names) throws Exception {
        // Each entry's content is its own name, so every extracted file is non-empty.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target.zip));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
        }
        out.close();
    }

    @Test
    public void withoutNetworkTargetHearsNetworkException() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for this test only.
        shadowOf(manager).setActiveNetworkInfo(null);
        task.download();
        // reset is the first callback on every path tested here.
        assertEquals(Arrays.asList("reset", "network_exception"), target.heard);
    }

    @Test
    public void refusedLicenceEndsWithAmapExceptionBeforeAnyRequest() {
        task.download();
        assertEquals(Arrays.asList("reset", "amap_exception"), target.heard);
        assertEquals(-1, AuthManager.authState);
        // No archive on disk shows the task stopped before writing anything.
        assertFalse(target.zip.exists());
    }

    @Test
    public void cancelBeforeDownloadStopsIt() {
        // Cancelling before the run leaves only reset: no check or request is reported afterwards.
        task.cancel();
        task.download();
        assertEquals(Arrays.asList("reset"), target.heard);
    }

    @Test
    public void unpackFilesExtractsTheZip() throws Exception {
        task.download();
        writeZip("a.txt", "data/b.txt");
        // Clearing after the setup call leaves only the callbacks from unpackFiles in the list.
        target.heard.clear();
        task.unpackFiles();
        // Entries are reported in archive order, nested paths included.
        assertEquals(Arrays.asList("unzipStart", "unzipFinished [a.txt, data/b.txt]"), target.heard);
        assertTrue(new File(target.unzipDir, "data/b.txt").isFile());
    }

    @Test
    public void unpackFilesFailsOnMissingFile() {
        task.download();
        target.heard.clear();
        task.unpackFiles();
        assertEquals(Arrays.asList("unzipStart", "unzipFailed"), target.heard);
    }

    @Test
    public void unpackFilesAfterCancelReportsCancelled() throws Exception {
        task.download();
        writeZip("a.txt");
        // The cancel falls between setup and unpacking, so the task reports unzipCancelled and
        // extracts nothing.
        task.cancel();
        target.heard.clear();
        task.unpackFiles();
        assertEquals(Arrays.asList("unzipStart", "unzipCancelled"), target.heard);
        assertFalse(new File(target.unzipDir, "a.txt").exists());
    }

    @Test
    public void unpackFilesFailsOnBadZip() throws Exception {
        task.download();
        // Plain text under the zip name makes the archive unreadable, which must come back as
        // unzipFailed rather than as an exception.
        FileOutputStream out = new FileOutputStream(target.zip);
        out.write("not a zip".getBytes("UTF-8"));
        out.close();
        target.heard.clear();
        task.unpackFiles();
        assertEquals(Arrays.asList("unzipStart", "unzipFailed"), target.heard);
    }
}
