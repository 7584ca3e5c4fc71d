/*
 * Tests the run-recording screen, with the location client, accelerometer and map driven from the
 * test. `start` logs a student in through the real login screen and adds a shadow accelerometer
 * before the activity is set up. It then swaps the map's inner `IAMap` for a proxy that records
 * every call in `mapCalls` and passes it on. `fix` builds an `AMapLocation` and hands it to the
 * listener held by the started location client, so the activity takes it as a real fix. `shake`
 * feeds accelerometer peaks, and `polylines`, `lastPoint`, `steps` and `text` read back what the
 * activity did with them. The tests cover route drawing and distance, breaks, leaving the area,
 * poor fixes, pause, the stop rules, saving and sync, screen-off handling, saved state, and the
 * boot redirect.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
    /**
     * The area name that default fixes report. Fixes with another area name, such as "elsewhere",
     * count as outside.
     */
    static final String AREA = "重庆邮电大学";
    ActivityController<RunningActivity> controller;
    RunningActivity activity;
    Sensor accelerometer;
    /**
     * The real delegate is kept so `find` can reach the touch and click listeners the activity set
     * on the map.
     */
    Object mapDelegate;
    /**
     * Each entry holds a method name and its first argument, or null when the call has none, in
     * call order.
     */
    final List<Object[]> mapCalls = new ArrayList<>();

    void start() throws Exception {
        TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("2015211202");
        ((EditText) login.findViewById(R.id.login_password)).setText("ht0808");
        login.findViewById(R.id.login_button).performClick();
        // Waits until the login reply sets the current student. Without one, the running screen
        // hands over to the boot screen.
        TestServer.await(UserSession::hasCurrentStudent);
        controller = Robolectric.buildActivity(RunningActivity.class);
        // The accelerometer is added to the sensor manager before `setup`, so it is already there
        // when the activity starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        activity = controller.setup().get();
        // Records what the activity asks of the map, passing each call on to the real one.
        Field delegate = AMap.class.getDeclaredField("a");
        delegate.setAccessible(true);
        Object real = mapDelegate = delegate.get(activity.aMap);
        delegate.set(activity.aMap, Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[]{IAMap.class}, (p, m, args) -> {
            // Only the first argument is kept. For `addPolyline` this is the `PolylineOptions`,
            // and for the first camera call it is the `CameraUpdate`.
            mapCalls.add(new Object[]{m.getName(), args == null ? null : args[0]});
            try {
                return m.invoke(real, args);
            } catch (InvocationTargetException e) {
                // The delegate's own exception is rethrown instead of the reflective wrapper, so
                // callers see the same failure as without the proxy.
                throw e.getCause();
            }
        }));
    }

    /** The first value of type held by o's fields, directly or in a collection. */
    static <T> T find(Object o, Class<T> type) throws Exception {
        // Walks the class and its superclasses up to `Object`, skipping static fields. It returns
        // the first field value, or element of a collection field, of the given type, and null
        // when none matches.
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(o);
                if (type.isInstance(v)) return type.cast(v);
                // Only `Collection` fields are searched one level deep. Maps, arrays and nested
                // objects are not looked into.
                if (v instanceof Collection) for (Object e : (Collection<?>) v) if (type.isInstance(e)) return type.cast(e);
            }
        }
        return null;
    }

    /** Delivers a fix as the started location client does. */
    void fix(double lat, double lng, float accuracy, float speed, String aoi) throws Exception {
        fix(lat, lng, accuracy, speed, aoi, 0);
    }

    void fix(double lat, double lng, float accuracy, float speed, String aoi, int errorCode) throws Exception {
        // An error code of 0 is a good fix. The poor-fix test passes 12 to deliver failed ones.
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setAoiName(aoi);
        // Idling first runs pending main-thread work before the client is looked up.
        ShadowLooper.idleMainLooper();
        AMapLocationClient client = ReflectionHelpers.getField(activity, "locationClient");
        // The client starts on its own thread.
        TestServer.await(client::isStarted);
        // Client field `b` is searched for the `AMapLocationListener` the activity registered, and
        // the fix is delivered straight to it on the test thread.
        find(ReflectionHelpers.getField(client, "b"), AMapLocationListener.class).onLocationChanged(location);
    }

    void fix(double lat, double lng) throws Exception {
        // The default fix has accuracy 10, speed 3, and lies inside the area.
        fix(lat, lng, 10, 3, AREA);
    }

    List<PolylineOptions> polylines() {
        List<PolylineOptions> lines = new ArrayList<>();
        // Polylines are recovered from the recorded `addPolyline` calls, in the order they were
        // drawn.
        for (Object[] call : mapCalls) if (call[0].equals("addPolyline")) lines.add((PolylineOptions) call[1]);
        return lines;
    }

    /** Shakes the phone: each of the peaks of magnitude z over a resting 9.8 is one detection. */
    void shake(int peaks, float z) {
        // The step counter's own sensor manager is used, so events reach its registered listener.
        SensorManager sensors = activity.stepCounter.sensorManager;
        // `i` runs from 0 to 2 × peaks, alternating rest (9.8) and `z`. For example, 12 peaks send
        // 25 events: 13 rests and 12 peaks, starting and ending at rest.
        for (int i = 0; i <= 2 * peaks; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, i % 2 == 0 ? 9.8f : z}).build());
        }
    }

    int steps() {
        return activity.stepCounter.detector.getStepCount();
    }

    LatLng lastPoint() {
        // Tests compare the last point with LatLng(-1, -1), which the activity appends when it
        // closes a segment.
        List<LatLng> points = activity.pathRecord.getmRunningLatlng();
        return points.get(points.size() - 1);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordingDrawsTheRouteCountsDistanceAndDuration() throws Exception {
        start();
        fix(29.5300, 106.6000);
        // The first fix only moves the camera. The first recorded map call is a camera update at
        // zoom 18, and no path record exists yet.
        assertEquals(18f, ((CameraUpdate) mapCalls.get(0)[1]).getCameraUpdateFactoryDelegate().zoom, 0f);
        assertNull(activity.pathRecord);
        fix(29.5300, 106.6000);
        // The second fix at the same spot creates the path record.
        assertNotNull(activity.pathRecord);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        fix(29.5320, 106.6000);
        assertEquals(2, polylines().size());
        // Each later fix draws a line from the previous point, so the second line starts at
        // 29.5310.
        assertEquals(new LatLng(29.5310, 106.6000), polylines().get(1).getPoints().get(0));
        // 0.002° of latitude is about 0.22 km, the two steps drawn.
        assertEquals("0.22", text(R.id.tv_begin_running_distance));
        // After one second the locating dialog has gone and the duration has ticked to one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.locatingDialog.isShowing());
        TestServer.await(() -> text(R.id.tv_begin_running_duration).equals("00:00:01"));
    }

    @Test
    public void breaksAreLeftOutOfTheDistance() throws Exception {
        start();
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        fix(29.5320, 106.6000);
        fix(29.5400, 106.6000, 10, 6, AREA);
        // The speed-6 fix closes the segment with the break marker and draws no line.
        assertEquals(new LatLng(-1, -1), lastPoint());
        assertEquals(2, polylines().size());
        fix(29.5410, 106.6000);
        fix(29.5420, 106.6000);
        assertEquals(4, polylines().size());
        // 0.33 is the 0.22 km before the break plus 0.11 km. The 0.008° jump to the speed-6 fix
        // adds nothing.
        assertEquals("0.33", text(R.id.tv_begin_running_distance));
    }

    @Test
    public void leavingTheAreaWarnsClosesTheSegmentAndPausesSteps() throws Exception {
        start();
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        // Only fixes outside the area in a row count.
        for (int i = 0; i < 5; i++) fix(29.6, 106.7, 10, 1, "elsewhere");
        fix(29.5310, 106.6000);
        // The inside fix reset the count, so five more outside fixes stay below the limit. The
        // sixth in a row opens the beyond dialog.
        for (int i = 0; i < 5; i++) fix(29.6, 106.7, 10, 1, "elsewhere");
        assertNull(activity.beyondDialog);
        fix(29.6, 106.7, 10, 1, "elsewhere");
        assertTrue(activity.beyondDialog.isShowing());
        assertEquals(new LatLng(-1, -1), lastPoint());
        shake(12, 14);
        // While beyond the area, 12 peaks count no steps.
        assertEquals(0, steps());
        click(activity.beyondDialog, R.id.tv_beyond_cqupt_alert_dialog_confirm);
        assertFalse(activity.beyondDialog.isShowing());
        fix(29.5310, 106.6000);
        shake(12, 14);
        // After confirming and a fix back inside, counting resumes: 12 peaks give 11 steps.
        assertEquals(11, steps());
    }

    @Test
    public void poorFixesAskForGpsOrShowTurningTips() throws Exception {
        start();
        // The first tip is the tips label followed by the text of `AppConfig.dialogContentIds[0]`.
        CharSequence tip = activity.getText(R.string.dialog_text_tips) + "" + activity.getText(AppConfig.dialogContentIds[0]);
        TestServer.await(() -> tip.equals(shadowOf(activity.locatingDialog).getMessage().toString()));
        activity.locatingDialog.dismiss();
        // A failed fix has no accuracy; it is no fix outside the area.
        for (int i = 0; i < 6; i++) fix(0, 0, 0, 0, "", 12);
        // Six failed fixes bring the locating dialog back, and no beyond dialog appears.
        assertTrue(activity.locatingDialog.isShowing());
        assertNull(activity.beyondDialog);
        activity.locatingDialog.dismiss();
        // A fix with accuracy 40 counts as poor and shows the locating dialog again.
        fix(29.5300, 106.6000, 40, 0, AREA);
        assertTrue(activity.locatingDialog.isShowing());
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the same poor fix opens the GPS dialog instead.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fix(29.5300, 106.6000, 40, 0, AREA);
        assertSame(activity.gpsDialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.gpsDialog.isShowing());
        click(activity.gpsDialog, R.id.tv_alert_open_gps_dialog_confirm);
        // Confirm opens the system location settings. Cancel afterwards only closes the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.gpsDialog, R.id.tv_alert_open_gps_dialog_cancel);
        assertFalse(activity.gpsDialog.isShowing());
    }

    @Test
    public void pauseAndContinue() throws Exception {
        start();
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latest wake lock is the run's. Pause must release it and continue must take it
        // again.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        AMapLocationClient client = ReflectionHelpers.getField(activity, "locationClient");
        click(R.id.iv_pause_running);
        // The client stops on its own thread, so the test waits for it.
        TestServer.await(() -> !client.isStarted());
        assertEquals("Continue", text(R.id.tv_pause_running));
        assertEquals("Paused", text(R.id.tv_begin_running_title));
        assertEquals(R.drawable.pic_begin_running_continue_bg, shadowOf(((ImageView) activity.findViewById(R.id.iv_pause_running)).getDrawable()).getCreatedFromResId());
        assertNull(ReflectionHelpers.getField(activity, "locationClient"));
        assertFalse(lock.isHeld());
        assertEquals(new LatLng(-1, -1), lastPoint());
        shake(12, 14);
        assertEquals(0, steps());
        // The timer must not move while paused: `elapsedSeconds` is the same after 1.5 s of real
        // time.
        int seconds = activity.elapsedSeconds;
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(seconds, activity.elapsedSeconds);
        click(R.id.iv_pause_running);
        assertEquals("Pause", text(R.id.tv_pause_running));
        assertEquals("Running", text(R.id.tv_begin_running_title));
        assertTrue(lock.isHeld());
        // After continuing, a fresh fix and 12 peaks give 11 steps again, and the timer runs on.
        fix(29.5320, 106.6000);
        shake(12, 14);
        assertEquals(11, steps());
        TestServer.await(() -> activity.elapsedSeconds > seconds);
    }

    @Test
    public void stopDialogFollowsTheRulesAndCancelOnlyClosesIt() throws Exception {
        start();
        click(R.id.iv_stop_running);
        // Stopping at once is refused as too short in time.
        assertEquals(activity.getString(R.string.dialog_alert_content_running_time_too_short), exitText());
        click(activity.exitDialog, R.id.tv_alert_dialog_cancel);
        assertFalse(activity.exitDialog.isShowing());
        // 61 ticks pass the time rule, so back now reports a distance that is too short.
        for (int i = 0; i <= 60; i++) activity.onTick();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_alert_content_running_distance_too_short), exitText());
        click(activity.exitDialog, R.id.tv_alert_dialog_cancel);
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        fix(29.5320, 106.6000);
        fix(29.5330, 106.6000);
        shake(12, 14);
        click(R.id.iv_running_back);
        // A 0.33 km route with 12 peaks gets past the distance rule but is still refused as
        // invalid. Confirming leaves without saving a record.
        assertEquals(activity.getString(R.string.dialog_alert_content_running_distance_invalid), exitText());
        assertFalse(activity.isFinishing());
        click(activity.exitDialog, R.id.tv_alert_dialog_confirm);
        assertTrue(activity.isFinishing());
        assertTrue(LocalStore.loadRunRecords().isEmpty());
    }

    String exitText() {
        assertTrue(activity.exitDialog.isShowing());
        return ((TextView) activity.exitDialog.findViewById(R.id.tv_alert_dialog_content)).getText().toString();
    }

    @Test
    public void stoppingAValidRunSavesAndSyncsIt() throws Exception {
        start();
        List<Object> events = new ArrayList<>();
        // Session events are collected. After sync, the only one seen must be 2.
        UserSession.addObserver((o, event) -> events.add(event));
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        fix(29.5320, 106.6000);
        fix(29.5330, 106.6000);
        // 300 peaks give 299 steps, which the saved record must carry.
        shake(300, 14);
        for (int i = 0; i <= 60; i++) activity.onTick();
        click(R.id.iv_stop_running);
        assertEquals(activity.getString(R.string.dialog_alert_content_stop_running), exitText());
        click(activity.exitDialog, R.id.tv_alert_dialog_confirm);
        assertEquals(299, LocalStore.loadRunRecords().get(0).getSteps());
        // The loading dialog shows while the record uploads. Success finishes the screen and
        // empties the local store.
        assertEquals("Synchronizing…", shadowOf(activity.loadingDialog).getMessage().toString());
        TestServer.await(activity::isFinishing);
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(activity.getString(R.string.sync_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalStore.loadRunRecords().isEmpty());
        assertEquals(List.of(2), events);
        // Leaving the screen ends step counting.
        Thread detect = activity.stepCounter.detector.resetThread;
        // Pause, stop and destroy must unregister the sensor listener and end the reset thread
        // within a second.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(activity.stepCounter.sensorManager).hasListener(activity.stepCounter.sensorListener));
        detect.join(1000);
        assertFalse(detect.isAlive());
    }

    @Test
    public void mapFollowScreenStateAndSavedState() throws Exception {
        start();
        // The map hands a drag and a tap to the listeners the activity set on it.
        find(mapDelegate, AMap.OnMapTouchListener.class).onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
        assertFalse(activity.isFollowingUser);
        find(mapDelegate, AMap.OnMapClickListener.class).onMapClick(new LatLng(29.53, 106.6));
        assertTrue(activity.isFollowingUser);
        // Screen off, then on: the run screen comes back over the lock screen without its buttons;
        // back brings the usual screen.
        View buttons = activity.findViewById(R.id.running_button_group);
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            activity.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            // Each broadcast makes the activity start itself again. Delivering that intent with
            // `newIntent` is what switches the screen's mode.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
            controller.newIntent(next);
            assertEquals(View.GONE, buttons.getVisibility());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        }
        // Back in the lock-screen mode starts the normal screen again rather than opening the exit
        // dialog.
        activity.onBackPressed();
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        assertNull(activity.exitDialog);
        // The path record survives a saved and restored state.
        fix(29.5300, 106.6000);
        fix(29.5300, 106.6000);
        fix(29.5310, 106.6000);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // The state goes through a real `Parcel` and back, so the path record must survive
        // parceling. The class loader is needed to read app classes from it.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = Bundle.CREATOR.createFromParcel(parcel);
        state.setClassLoader(getClass().getClassLoader());
        RunningActivity restored = Robolectric.buildActivity(RunningActivity.class).setup(state).get();
        assertEquals(activity.pathRecord.getmRunningLatlng(), restored.pathRecord.getmRunningLatlng());
    }

    @Test
    public void withoutAStudentTheBootScreenTakesOver() {
        UserSession.setCurrentStudent(null);
        // Only create is run, since the redirect to the boot screen happens there.
        RunningActivity running = Robolectric.buildActivity(RunningActivity.class).create().get();
        assertTrue(running.isFinishing());
        assertEquals(BootActivity.class.getName(), shadowOf(running).getNextStartedActivity().getComponent().getClassName());
    }
}
