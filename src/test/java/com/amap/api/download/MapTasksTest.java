/*
 * Runs each map task Runnable against a fresh MapViewImpl and checks the state it leaves in the
 * map, its engine and its views. State tasks read the engineId and enabled fields, which must be
 * set before run. Some tasks act at once. The layer-toggle and render-state tasks only queue
 * events when both the surface and the engine exist; otherwise they store their value as pending.
 * The floor picker and the fade-in listener post work to the main looper, so the tests idle that
 * looper before asserting.
 */
package com.amap.api.download;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map view's tasks against the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapTasksTest {
    private final MapViewImpl map = new MapViewImpl();

    /**
     * Sets the two fields that the state tasks read in run() and returns the same task, so it can
     * be run inline; the generic type keeps subclass fields such as DeferredLayoutTask's values
     * reachable.
     */
    private static <T extends MapViewImpl.MapTask> T carrying(T task, int engineId, boolean enabled) {
        task.engineId = engineId;
        task.enabled = enabled;
        return task;
    }

    @Test
    public void engineParameterTasksSetTheirParameters() {
        // ClearMessagesTask marks engine 2 as cleared and sets parameter 4001 to 1; ResetParamTask
        // then returns it to 0, so the order of these two calls matters.
        new ClearMessagesTask(map, 2).run();
        assertTrue(map.mapEngine.clearedEngines.contains(2));
        assertEquals(1, map.mapEngine.getParamater(2, 4001)[0]);
        new ResetParamTask(map, 2).run();
        assertEquals(0, map.mapEngine.getParamater(2, 4001)[0]);
        // Hiding engine 2 records it as not visible, sets parameter 2033 and resets the render
        // time exactly once.
        new RenderParamTask(map, 2, false).run();
        assertFalse(map.visible.get(2));
        assertEquals(1, map.mapEngine.getParamater(2, 2033)[0]);
        assertEquals(1, map.renderTimeResets);
    }

    @Test
    public void indoorAndSurfaceTasksReachTheEngine() {
        map.indoorBuilding.activeFloorName = "2F";
        map.indoorBuilding.activeFloorIndex = 2;
        map.indoorBuilding.poiid = "B001";
        // The activate task copies the floor name and poiid from indoorBuilding into the engine;
        // the floor index is set too but is not checked.
        new IndoorActivateTask(map).run();
        assertEquals("2F", map.mapEngine.activeFloorName);
        assertEquals("B001", map.mapEngine.activePoiid);
        map.surfaceCreated = true;
        // Starts with surfaceCreated true so that the test can see the destroy task clear the flag
        // as well as tell the engine.
        new SurfaceDestroyTask(map).run();
        assertTrue(map.mapEngine.surfaceDestroyed);
        assertFalse(map.surfaceCreated);
    }

    @Test
    public void stateTasksHandTheirValuesToTheMap() {
        carrying(new CameraStateTask(map), 1, true).run();
        carrying(new ViewStateTask(map), 1, false).run();
        carrying(new MapCustomEnableTask(map), 1, true).run();
        // The three layout values are stored per engine as one array, in the order first, second,
        // third.
        DeferredLayoutTask layout = carrying(new DeferredLayoutTask(map), 1, true);
        layout.firstValue = 10;
        layout.secondValue = 20;
        layout.thirdValue = 30;
        layout.run();
        assertTrue(map.cameraState.get(1));
        assertFalse(map.viewState.get(1));
        assertTrue(map.mapCustomEnabled);
        assertArrayEquals(new int[]{10, 20, 30}, map.layout.get(1));
    }

    @Test
    public void eventsAreKeptPendingUntilSurfaceAndEngineExist() {
        // Neither the surface nor the engine exists yet, so both tasks only keep a pending flag
        // plus their enabled value: no event is queued and map option 18 stays off.
        carrying(new LayerToggleTask(map), 1, true).run();
        carrying(new RenderStateTask(map), 1, false).run();
        assertTrue(map.pendingLayerToggle.pending && map.pendingLayerToggle.enabled);
        assertTrue(map.pendingRenderState.pending && !map.pendingRenderState.enabled);
        assertFalse(map.getMapOption(1, 18));
        assertTrue(map.events.isEmpty());

        map.surfaceCreated = true;
        map.engineCreated = true;
        // With both flags set, each task queues one event for engine 3 and requests a render;
        // RenderRefreshTask then applies both events and empties the queue.
        carrying(new LayerToggleTask(map), 3, true).run();
        carrying(new RenderStateTask(map), 3, true).run();
        assertEquals(2, map.events.size());
        assertTrue(map.renderRequested);
        new RenderRefreshTask(map).run();
        assertTrue(map.layerEnabled.get(3) && map.modeEnabled.get(3));
        assertTrue(map.events.isEmpty());
    }

    @Test
    public void floorListIsFilledScrolledAndHidden() {
        map.indoorBuilding.floor_names = new String[]{"B1", "1F", "2F"};
        map.indoorBuilding.activeFloorName = "1F";
        FloorWheelView wheel = new FloorWheelView();
        MapViewImpl.FloorPicker picker = new MapViewImpl.FloorPicker(map);
        // The picker pads the floor list with an empty entry at each end. "1F", at index 1 in
        // floor_names, is therefore shown at index 2, and the scroll position is 1.
        new FloorListUpdateTask(picker, wheel).run();
        // The list update is posted to the main looper, so nothing is shown until that looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", "B1", "1F", "2F", ""), wheel.shownItems);
        assertEquals(2, wheel.selectedIndex);
        assertEquals(1, wheel.scrollPosition);
        assertTrue(wheel.isVisible());
        new FloorPickerHideTask(picker, wheel).run();
        assertFalse(wheel.isVisible());
    }

    @Test
    public void overlayIsRefreshedAndCallbacksAreCalled() {
        final List<Object> heard = new ArrayList<Object>();
        // The pending callback and the render listener write into one list, so the assertion also
        // checks the order in which they run.
        map.pendingCallback = heard::add;
        map.callbackData = "data";
        map.renderListener = (engineId, width, height) -> heard.add(engineId + ":" + width + "x" + height);
        map.surfaceWidth = 320;
        map.surfaceHeight = 470;
        new OverlayRefreshTask(map).run();
        new PendingCallbackTask(map).run();
        // The surface-changed task reports engine 1 with the stored surface size, which gives
        // "1:320x470".
        new SurfaceChangedTask(map, 1).run();
        assertEquals(1, map.viewController.overlayLayer.refreshCount);
        assertEquals(Arrays.<Object>asList("data", "1:320x470"), heard);

        // The overlay is hidden first so that the end of the fade-in has something to restore.
        map.viewController.overlayLayer.setVisibility(View.GONE);
        // Ending the animation stores index 4 as currentIndex and, after the looper runs, makes
        // the overlay visible again.
        new FadeInAnimationListener(map, 4).onAnimationEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, map.currentIndex);
        assertEquals(View.VISIBLE, map.viewController.overlayLayer.getVisibility());
    }
}
