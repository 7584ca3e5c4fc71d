/*
 * Holds a lazily created process-wide TaskManager with an insertion-ordered map of download tasks
 * keyed by string and a SettingsStore; getInstance() creates it on first call and fetches the
 * store again if it is still null.
 */
package com.amap.api.download;

import java.util.LinkedHashMap;

/**
 * 下载管理
 *
 */
public final class TaskManager{
    /**
     * The shared instance.
     */
    public static TaskManager instance;

    public SettingsStore store;
    /**
     * Iteration follows the order in which tasks were added.
     */
    public LinkedHashMap<String, DownloadTask> tasks;
    private boolean enabled = true;

    /**
     * Instantiates a new Task manager.
     */
    private TaskManager() {
        // Errors are printed and swallowed, so store may stay null; getInstance() then retries it.
        try {
            tasks = new LinkedHashMap<String, DownloadTask>();
            store = SettingsStore.getInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized TaskManager getInstance() {
        try {
            // Synchronized, so creation and the store retry run one caller at a time.
            if (instance == null) {
                instance = new TaskManager();
            }else if(instance.store == null){
                instance.store = SettingsStore.getInstance();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return instance;
    }

}
