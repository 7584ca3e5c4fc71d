/*
 * Checks that TaskManager.getInstance returns the same object on every call and that this object
 * holds the SettingsStore singleton as its store.
 */
package com.amap.api.download;

import org.junit.Test;

import static org.junit.Assert.assertSame;

public class TaskManagerTest {
    @Test
    public void getInstanceGivesOneInstanceWithTheStore() {
        TaskManager manager = TaskManager.getInstance();
        assertSame(manager, TaskManager.getInstance());
        assertSame(SettingsStore.getInstance(), manager.store);
    }
}
