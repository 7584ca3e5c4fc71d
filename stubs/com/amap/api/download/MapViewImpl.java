/*
 * Stand-in for the AMap renderer (the map engine cannot run here): the map view's state that its
 * tasks read and write, and an engine that records the parameters set on it. Events for the
 * render thread are queued and run by the next refreshRender; nothing is drawn.
 */
package com.amap.api.download;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.IndoorBuildingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapViewImpl {

    /**
     * A task for one map engine, carrying a flag and up to three values.
     */
    public abstract static class MapTask implements Runnable {
        public int engineId;
        public boolean enabled;
        public int firstValue;
        public int secondValue;
        public int thirdValue;

        @Override
        public void run() {
        }
    }

    /** The indoor floor picker; mapView is the map whose building it lists. */
    public static class FloorPicker {
        public final MapViewImpl mapView;

        public FloorPicker(MapViewImpl mapView) {
            this.mapView = mapView;
        }
    }

    /** The map engine: records what is set on it. */
    public static class MapEngine {
        private final Map<String, int[]> parameters = new HashMap<String, int[]>();
        public final Set<Integer> clearedEngines = new HashSet<Integer>();
        public boolean surfaceDestroyed = false;
        public String activeFloorName;
        public int activeFloorIndex;
        public String activePoiid;

        public void setParamater(int engineId, int key, int arg1, int arg2, int arg3, int arg4) {
            parameters.put(engineId + "/" + key, new int[]{arg1, arg2, arg3, arg4});
        }

        /** The four values last set for key on the engine, or null. */
        public int[] getParamater(int engineId, int key) {
            return parameters.get(engineId + "/" + key);
        }

        public void clearAllMessages(int engineId) {
            clearedEngines.add(engineId);
        }

        public void destorySurface() {
            surfaceDestroyed = true;
        }

        public void setIndoorBuildingToBeActive(int engineId, String floorName, int floorIndex, String poiid) {
            activeFloorName = floorName;
            activeFloorIndex = floorIndex;
            activePoiid = poiid;
        }
    }

    public static class ViewController {
        public OverlayLayer overlayLayer;

        public ViewController(OverlayLayer overlayLayer) {
            this.overlayLayer = overlayLayer;
        }
    }

    /** A request kept until the surface and engine exist. */
    public static class PendingEvent {
        public boolean pending = false;
        public boolean enabled;
        public int engineId;
    }

    public interface Callback {
        void onCallback(Object data);
    }

    public interface RenderListener {
        void onSurfaceChanged(int engineId, int width, int height);
    }

    public Handler handler = new Handler(Looper.getMainLooper());
    public MapEngine mapEngine = new MapEngine();
    public ViewController viewController = new ViewController(new OverlayLayer());
    public IndoorBuildingInfo indoorBuilding = new IndoorBuildingInfo();
    public int currentIndex = 0;
    public Callback pendingCallback;
    public Object callbackData;
    public boolean surfaceCreated = false;
    public boolean engineCreated = false;
    public final PendingEvent pendingLayerToggle = new PendingEvent();
    public final PendingEvent pendingRenderState = new PendingEvent();
    public RenderListener renderListener;
    public int surfaceWidth;
    public int surfaceHeight;

    /** Events waiting for the render thread, oldest first. */
    public final List<Runnable> events = new ArrayList<Runnable>();
    public boolean renderRequested = false;
    public int renderCount = 0;
    public int renderTimeResets = 0;
    public boolean mapCustomEnabled = false;
    public final Map<Integer, Boolean> cameraState = new HashMap<Integer, Boolean>();
    public final Map<Integer, Boolean> viewState = new HashMap<Integer, Boolean>();
    public final Map<Integer, int[]> layout = new HashMap<Integer, int[]>();
    public final Map<Integer, Boolean> visible = new HashMap<Integer, Boolean>();
    public final Map<Integer, Boolean> layerEnabled = new HashMap<Integer, Boolean>();
    public final Map<Integer, Boolean> modeEnabled = new HashMap<Integer, Boolean>();
    private final Map<String, Boolean> mapOptions = new HashMap<String, Boolean>();

    public void setCameraState(int engineId, boolean enabled) {
        cameraState.put(engineId, enabled);
    }

    public void setViewState(int engineId, boolean enabled) {
        viewState.put(engineId, enabled);
    }

    public void applyDeferredLayout(int engineId, int firstValue, int secondValue, int thirdValue) {
        layout.put(engineId, new int[]{firstValue, secondValue, thirdValue});
    }

    public void setMapCustomEnable(boolean enabled) {
        mapCustomEnabled = enabled;
    }

    public void setMapOption(int engineId, int option, boolean enabled) {
        mapOptions.put(engineId + "/" + option, enabled);
    }

    /** The value last set for option on the engine, or null. */
    public Boolean getMapOption(int engineId, int option) {
        return mapOptions.get(engineId + "/" + option);
    }

    /** Wakes the render thread for the event about to be queued. */
    public void prepareEvent() {
        renderRequested = true;
    }

    public void queueEvent(Runnable event) {
        events.add(event);
    }

    public void resetRenderTimeLong() {
        renderTimeResets++;
    }

    public static void applyVisibility(MapViewImpl map, int engineId, boolean visible) {
        map.visible.put(engineId, visible);
    }

    /** A render pass: runs the queued events in order. */
    public static void refreshRender(MapViewImpl map) {
        List<Runnable> queued = new ArrayList<Runnable>(map.events);
        map.events.clear();
        for (Runnable event : queued) {
            event.run();
        }
        map.renderRequested = false;
        map.renderCount++;
    }

    public static void onSurfaceDestroyed(MapViewImpl map) {
        map.surfaceCreated = false;
    }
}
