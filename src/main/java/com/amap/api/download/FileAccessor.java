/*
 * Holds one file open for sequential writes from a start point. write and close are synchronized,
 * so calls from different threads never interleave.
 */
package com.amap.api.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its file from a given position on. Bytes past that position are cut off,
 * as they were not received in order.
 */
public final class FileAccessor {
    private final RandomAccessFile file;

    public FileAccessor(String path, long position) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder still cannot be made, opening the file below throws.
            parent.mkdirs();
        }
        file = new RandomAccessFile(path, "rw");
        // Example: a 5000-byte file opened at 3000 is cut to 3000 bytes, and writing resumes at
        // 3000.
        file.setLength(position);
        file.seek(position);
    }

    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        file.write(data, offset, length);
    }

    public synchronized void close() throws IOException {
        file.close();
    }
}
