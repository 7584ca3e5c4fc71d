/*
 * Runs SyncManager against the local server and reads each outcome from the latest toast, waiting
 * for it with TestServer.await. Each test logs in through MainActivityTest.login and saves runs in
 * LocalStore. Sync is then triggered either by destroying a MainActivity or by calling syncRecords
 * directly. The cases covered are full success, where records are cleared and event 2 refreshes
 * the total distance, and partial success, where a route-less run stays stored. Also covered are
 * refusal, which clears every run, and an expired session, which opens login but keeps the runs.
 */
package com.galnolia.runtogether.presenter;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.LoginActivity;
import com.galnolia.runtogether.view.activity.MainActivity;
import com.galnolia.runtogether.view.activity.MainActivityTest;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static com.galnolia.runtogether.utils.storage.LocalStoreTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /** Begin times no other sync of this JVM has used, so the server counts each run once. */
    private static long begin = System.currentTimeMillis() / 1000;

    private static String syncedToast() throws Exception {
        // The toast only appears after the asynchronous server reply, so the main looper is pumped
        // until one exists.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void closingTheMainScreenSendsStoredRunsAndEvent2ShowsThem() throws Exception {
        MainActivityTest.login("2015210101", "pass01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView total = (TextView) main.findViewById(R.id.tv_running_distance);
        // The ranking changing from "0" shows that the first load from the server has finished, so
        // the total read next is the server's value.
        TestServer.await(() -> !((TextView) main.findViewById(R.id.tv_running_ranking)).getText().toString().equals("0"));
        float before = Float.parseFloat(total.getText().toString());
        LocalStore.saveRunRecord(run("2015210101", begin += 1000, 2.5f));
        LocalStore.saveRunRecord(run("2015210101", begin += 1000, 1.25f));
        // Building and destroying a second MainActivity is what sends the stored runs.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(text(R.string.sync_succeed), syncedToast());
        assertEquals(0, LocalStore.loadRunRecords().size());
        UserSession.dispatchEvent(2);
        // The two runs add 2.5 + 1.25 = 3.75 to the earlier total, formatted the way the screen
        // formats it.
        String expected = AppUtils.formatDecimal(before + 3.75f);
        TestServer.await(() -> total.getText().toString().equals(expected));
        // Nothing stored: nothing is sent and nothing is shown.
        ShadowToast.reset();
        SyncManager.syncRecords();
        // Gives any asynchronous reply time to arrive and then runs the looper, so a missing toast
        // really means nothing was shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runsTheServerDoesNotCountStayStored() throws Exception {
        MainActivityTest.login("2015210103", "lei789");
        RunRecord noRoute = run("2015210103", begin += 1000, 1f);
        // An empty route list makes this the run that the server does not count.
        noRoute.setLat_lng(new ArrayList<LatLng>());
        LocalStore.saveRunRecord(noRoute);
        LocalStore.saveRunRecord(run("2015210103", begin += 1000, 1f));
        SyncManager.syncRecords();
        assertEquals(text(R.string.sync_succeed_partly), syncedToast());
        // Only the uncounted run stays stored; the counted one was removed.
        assertEquals(Collections.singletonList(noRoute), LocalStore.loadRunRecords());
        ShadowToast.reset();
        SyncManager.syncRecords();
        // Syncing again sends only the uncounted run, and that sync reports failure.
        assertEquals(text(R.string.sync_fail), syncedToast());
    }

    @Test
    public void refusedRunShowsInvalidDataAndClearsStoredRuns() throws Exception {
        MainActivityTest.login("2015210101", "pass01");
        LocalStore.saveRunRecord(run("2015210101", begin += 1000, 1f));
        // This run carries another student's number than the one logged in, and the server refuses
        // the batch.
        LocalStore.saveRunRecord(run("2015210103", begin += 1000, 1f));
        SyncManager.syncRecords();
        assertEquals(text(R.string.invalid_data), syncedToast());
        // After a refusal every stored run is cleared, including the valid one.
        assertEquals(0, LocalStore.loadRunRecords().size());
    }

    @Test
    public void expiredSessionSendsToLoginAndKeepsRuns() throws Exception {
        MainActivityTest.login("2015210101", "pass01");
        LocalStore.saveRunRecord(run("2015210101", begin += 1000, 1f));
        // Without cookies, the server treats the session as expired.
        LocalStore.clearCookies();
        SyncManager.syncRecords();
        assertEquals(text(R.string.login_out_of_date), syncedToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("OUT_OF_DATE", false));
        assertNull(LocalStore.loadUser());
        // The run stays stored, so it can be sent after the next login.
        assertEquals(1, LocalStore.loadRunRecords().size());
    }
}
