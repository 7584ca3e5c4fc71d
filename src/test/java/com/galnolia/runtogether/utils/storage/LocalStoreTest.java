/*
 * Saves run records through LocalStore, loads them back and deletes them, then tampers with a
 * stored row behind LocalStore's back. A tampered row must be dropped on load, reported with a
 * toast, and sent as an analytics event. The analytics call is shadowed so the test can read the
 * event map instead of sending it.
 */
package com.galnolia.runtogether.utils.storage;

import android.content.ContentValues;
import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.model.RunningPathRecord;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.view.activity.MainActivityTest;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalStoreTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class LocalStoreTest {
    /** Keeps the last analytics event instead of sending it. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * This is static, so it holds the last event from any test in the run until something
         * overwrites it.
         */
        static Map<String, String> lastEvent;

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            lastEvent = map;
        }
    }

    /** A run as RunningActivity saves it: a path record with a break, turned into a RunRecord. */
    public static RunRecord run(String studentId, long begin, float km) {
        RunningPathRecord path = new RunningPathRecord();
        path.setStudentId(studentId);
        path.setBeginTime(begin);
        path.setEndTime(begin + 900);
        path.setDistance(km);
        path.setDate(AppUtils.getTodayDate());
        path.addLatLng(new LatLng(29.5308, 106.6081));
        // The (-1, -1) point is the break between two stretches of the path.
        path.addLatLng(new LatLng(-1, -1));
        path.addLatLng(new LatLng(29.5325, 106.6101));
        // 2400 is the step count that the first test reads back.
        return path.toRecord(2400);
    }

    @Test
    public void savedRunsLoadBackEqualAndDeleteOneByOne() {
        RunRecord first = run("2015210101", 1000, 2.3456f), second = run("2015210101", 5000, 12.345f);
        LocalStore.saveRunRecord(first);
        LocalStore.saveRunRecord(second);
        // Records load back equal and in the order they were saved.
        assertEquals(Arrays.asList(first, second), LocalStore.loadRunRecords());
        assertEquals(2400, LocalStore.loadRunRecords().get(0).getSteps());
        LocalStore.deleteRunRecord(LocalStore.loadRunRecords().get(0));
        assertEquals(Collections.singletonList(second), LocalStore.loadRunRecords());
        // No toast means untouched rows raise no cheat warning.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedRowIsCaughtClearedAndReported() throws Exception {
        // A logged-in student is needed because the cheat event is keyed by the current student's
        // id.
        MainActivityTest.login("2015210101", "pass01");
        LocalStore.saveRunRecord(run("2015210101", 1000, 2f));
        ContentValues changed = new ContentValues();
        changed.put("distance", "20");
        // Writing straight into the "value" table of data.db changes the distance without
        // LocalStore knowing, for every row, since the where clause is null.
        new AppDatabaseHelper(RuntimeEnvironment.getApplication(), "data.db").getWritableDatabase()
                .update("value", changed, null, null);
        assertEquals(0, LocalStore.loadRunRecords().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cheated_data),
                ShadowToast.getTextOfLatestToast());
        // The second load is still empty, so the changed row was cleared rather than only hidden
        // once.
        assertEquals(0, LocalStore.loadRunRecords().size());
        assertEquals("cheat detected", ShadowMobclickAgent.lastEvent.get("2015210101"));
    }
}
