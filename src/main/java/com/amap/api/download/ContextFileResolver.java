/*
 * Builds the library path from the app's ApplicationInfo and never touches the file system; the
 * class cannot be instantiated.
 */
package com.amap.api.download;

import android.content.Context;

import java.io.File;

/**
 * Finds where a native library file of the app would be: in the folder the system unpacks the
 * app's native libraries into.
 */
public final class ContextFileResolver {

    private ContextFileResolver() {
    }

    /**
     * The path of fileName in the app's native library folder, or null when the app has none.
     * The file itself may not exist.
     */
    public static String resolve(Context context, String fileName) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        // Nothing checks that fileName exists or is a bare name. For a folder D and libx.so the
        // result is D, then the separator, then libx.so.
        return dir == null ? null : dir + File.separator + fileName;
    }
}
