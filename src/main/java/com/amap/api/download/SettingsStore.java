/*
 * A lazily made, process-wide singleton over a concurrent map, so download threads can save and
 * read positions without more locking; nothing is written to disk.
 */
package com.amap.api.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, for the life of the process, how far each interrupted download got, by the path of its
 * file, so that the next run of the download resumes there.
 */
public final class SettingsStore {
    private static SettingsStore instance;

    private final Map<String, long[]> positions = new ConcurrentHashMap<String, long[]>();

    private SettingsStore() {
    }

    /**
     * synchronized, so two first calls cannot make two stores.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * The saved start and end positions of the file at path, or null when none are saved.
     */
    public long[] getPositions(String path) {
        // The array returned is the stored one, so writing into it changes the saved positions. A
        // null path throws, since ConcurrentHashMap rejects null keys.
        return positions.get(path);
    }

    public void savePositions(String path, long startPosition, long endPosition) {
        positions.put(path, new long[]{startPosition, endPosition});
    }

    public void clearPositions(String path) {
        positions.remove(path);
    }
}
