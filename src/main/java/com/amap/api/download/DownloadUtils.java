/*
 * Static helpers used around a download: the storage folder, a connectivity check and the SDK tag
 * sent to the licence check.
 */
package com.amap.api.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.MapsInitializer;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of the file download.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * The folder downloads are saved in: "download" under the app's external files folder, or
     * under its internal one when no external storage is mounted. It is made when missing.
     */
    public static String getStorageDir(Context context) throws IOException {
        // getExternalFilesDir returns null when shared storage is unavailable, and that selects
        // the internal folder.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "download");
        // isDirectory is tested first because mkdirs returns false for a folder that already
        // exists. A plain file named download makes both false, so the call throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no default network the info is null; a network that is still connecting counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * What the licence check is told about the SDK: its name and version.
     */
    public static String getSdkInfo() {
        return "3dmap;" + MapsInitializer.getVersion();
    }
}
