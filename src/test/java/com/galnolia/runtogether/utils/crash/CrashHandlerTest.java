/*
 * Tests both paths of the crash handler. A caret stroke on the personal center's gesture view
 * throws CrashException; handed to the default uncaught handler, it opens DeveloperModeActivity.
 * Any other uncaught exception is logged to LocalStore and reported by a toast only once, when
 * DeveloperModeActivity first starts. Nothing is logged when AppConfig.exceptionLogEnabled is off.
 * Exceptions are handed to the default handler on the test thread, as the system would after the
 * main loop ends.
 */
package com.galnolia.runtogether.utils.crash;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.DeveloperModeActivity;
import com.galnolia.runtogether.view.activity.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A student is saved and set as current before PersonalCenterActivity is built; the method
     * returns that activity's gesture view.
     */
    private static View gestureView() {
        UserInfo student = new UserInfo("Wang Fang", "Sprinter", "2015210003", "13001501", "token", "College");
        LocalStore.saveUser(student);
        UserSession.setCurrentStudent(student);
        return Robolectric.buildActivity(PersonalCenterActivity.class).setup().get().findViewById(R.id.gesture_view);
    }

    /** A stroke of n move points going right: up for the first peak steps, then down (sign -1: the mirror). */
    private static void stroke(View view, int n, int peak, int sign) {
        // Every stroke starts at (0, 300); screen y grows downward, so subtracting from 300 moves
        // the point up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        for (int i = 0; i < n; i++) {
            // For n 21 and peak 10, the heights go 0 to 10 and back to 0. The points therefore run
            // from (0, 300) up to (100, 200) and down to (200, 300), and the stroke is lifted at x
            // 210.
            int height = i <= peak ? i : 2 * peak - i;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 * i, 300 - sign * 10 * height, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 * n, 300, 0));
    }

    /** Hands e to the default handler on the main thread, as Android does once e has left the main loop. */
    private static void uncaught(Throwable e) {
        // Calls whichever handler is installed as the default, directly on the current thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    @Test
    @LooperMode(LooperMode.Mode.LEGACY) // Here the handler's Looper.loop() on the main thread returns at once.
    public void caretStrokeOpensDeveloperMode() {
        View view = gestureView();
        try {
            // A symmetric caret is expected to throw CrashException out of dispatchTouchEvent.
            stroke(view, 21, 10, 1);
            fail("no CrashException");
        } catch (CrashException e) {
            uncaught(e);
        }
        assertEquals(DeveloperModeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherStrokesAreIgnored() {
        View view = gestureView();
        stroke(view, 19, 9, 1);   // too few points
        // With peak 15, the last point has height 2 × 15 - 20 = 10, so this stroke ends 100 pixels
        // above where it started.
        stroke(view, 21, 15, 1);  // left leg too long
        stroke(view, 21, 10, -1); // "v"
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndToastedOnce() {
        uncaught(new IllegalStateException("boom"));
        // The logged text holds the exception's class name and message.
        assertTrue(LocalStore.loadLogs().get(0).exception.contains("IllegalStateException: boom"));
        Robolectric.buildActivity(DeveloperModeActivity.class).setup();
        assertEquals(app.getString(R.string.UncaughtException), ShadowToast.getTextOfLatestToast());
        // The second start of DeveloperModeActivity shows no further toast, so the count stays at
        // 1.
        Robolectric.buildActivity(DeveloperModeActivity.class).setup();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void switchedOffNothingIsLogged() {
        AppConfig.exceptionLogEnabled = false;
        uncaught(new IllegalStateException("boom"));
        assertTrue(LocalStore.loadLogs().isEmpty());
        Robolectric.buildActivity(DeveloperModeActivity.class).setup();
        // Nothing was logged, so starting DeveloperModeActivity shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
