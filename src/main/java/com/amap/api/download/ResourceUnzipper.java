/*
 * Wraps one unzip job: the constructor fixes the zip and target paths from a FetchTarget, and the
 * static unzip does the work. unzip makes two passes over the entries, first summing sizes for
 * progress, then extracting with a cancel check before each entry. A finished run leaves the entry
 * names in the task; a cancelled or failed one leaves resultInfo null.
 */
package com.amap.api.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 资源解压: holds the unzip task of one downloaded item, which FileDownloadTask.unpackFiles runs.
 */
public final class ResourceUnzipper {

    /**
     * Set from another thread to stop an unzip between entries.
     */
    public static final class CancelState {
        /**
         * Volatile, so a set from another thread is seen by the extracting thread; an entry
         * already being written is still finished.
         */
        public volatile boolean cancelled = false;
    }

    /**
     * The zip at sourcePath, to be unpacked into targetDir. resultInfo holds the names of the
     * extracted entries once unzip has gone through all of them.
     */
    public static final class UnzipTask {
        public final UnzipListener listener;
        public final String sourcePath;
        public final String targetDir;
        public final CancelState cancelState = new CancelState();
        /**
         * Null until a run completes; it lists directory entries too.
         */
        public List<String> resultInfo;

        public UnzipTask(UnzipListener listener, String sourcePath, String targetDir) {
            this.listener = listener;
            this.sourcePath = sourcePath;
            this.targetDir = targetDir;
        }
    }

    public UnzipTask task;

    public ResourceUnzipper(FetchTarget target, UnzipListener listener) {
        // The paths are read only here, so later changes on target are not seen.
        task = new UnzipTask(listener, target.getZipPath(), target.getUnzipDir());
    }

    /**
     * Extracts every entry of source under targetDir, reporting the bytes written against the
     * entries' total size. Returns early, without resultInfo, once the task is cancelled. A file
     * that is no zip, or an entry whose name leads out of targetDir, throws.
     */
    public static void unzip(File source, File targetDir, UnzipProgressListener progressListener, UnzipTask task)
            throws IOException {
        ZipFile zip = new ZipFile(source);
        try {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                // getSize is -1 when a size is unknown, so such entries add nothing. If every size
                // is unknown, total stays 0 and no progress is reported.
                total += Math.max(0, e.nextElement().getSize());
            }
            // The trailing separator keeps a sibling such as res2 from passing as inside res: the
            // entry ../res2/x resolves outside "res/" and throws.
            String targetRoot = targetDir.getCanonicalPath() + File.separator;
            List<String> files = new ArrayList<String>();
            long done = 0;
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                if (task.cancelState.cancelled) {
                    return;
                }
                ZipEntry entry = e.nextElement();
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetRoot)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // The parent folder is made here too, because a zip may list a file before its
                    // folder entry, or without one.
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                            done += length;
                            progressListener.onProgress(done, total);
                        }
                    } finally {
                        in.close();
                        os.close();
                    }
                }
                files.add(entry.getName());
            }
            task.resultInfo = files;
        } finally {
            zip.close();
        }
    }
}
