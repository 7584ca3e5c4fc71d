/*
 * Checks how a past run is drawn on the map: the camera zoom and centre, the end marker, and
 * coloured line segments that skip breaks marked by (-1, -1). AMap calls are shadowed and recorded
 * as strings, and expected() builds the same strings from the camera factory and the shared
 * gradient generator. A loaded run's date, time, duration and distance texts and the back button
 * are also checked.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.CameraUpdateMessage;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.utils.GradientColorGenerator;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFootPrintActivityTest.ShadowAMap.class)
public class MyFootPrintActivityTest {
    /** Records the AMap calls: the map engine that would apply them is missing here. */
    @Implements(AMap.class)
    public static class ShadowAMap {
        /**
         * This is static and shared by every map, so each check clears it first.
         */
        static List<String> calls = new ArrayList<>();

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            calls.add(callOf(update));
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            calls.add("marker " + options.getPosition());
            // Nothing is drawn, so there is no Marker or Polyline object to return.
            return null;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            calls.add("line " + options.getPoints() + " " + options.getColor());
            return null;
        }
    }

    static List<String> expected(LatLng centre, LatLng marker, int colours, Object... lines) {
        List<String> calls = new ArrayList<>();
        // Every draw starts with zoom 18 and then moves to the centre.
        calls.add(callOf(CameraUpdateFactory.zoomTo(18)));
        calls.add(callOf(CameraUpdateFactory.changeLatLng(centre)));
        if (marker != null) calls.add("marker " + marker);
        // Each line: its two points, its gradient step over the record's points.
        for (int i = 0; i < lines.length; i += 3) {
            GradientColorGenerator gradient = GradientColorGenerator.Holder.getInstance();
            // The generator is a shared singleton, so it is reset before replaying its colours.
            gradient.reset();
            int colour = 0;
            // Calling it step + 1 times leaves colour at the step-th colour counting from 0.
            for (int step = 0; step <= (Integer) lines[i + 2]; step++)
                colour = gradient.nextColor(colours, AppConfig.primaryColor, AppConfig.secondaryColor);
            calls.add("line " + Arrays.asList(lines[i], lines[i + 1]) + " " + colour);
        }
        return calls;
    }

    static String callOf(CameraUpdate update) {
        CameraUpdateMessage m = update.getCameraUpdateFactoryDelegate();
        // Shadowed and expected updates are compared through this same string, so only type, zoom
        // and point matter.
        return m.nowType + " " + m.zoom + " " + m.geoPoint;
    }

    static List<String> shown(LatLng... points) {
        MyFootPrintActivity activity = Robolectric.buildActivity(MyFootPrintActivity.class).setup().get();
        // Calls made while the screen was set up are dropped, so only the record's drawing is
        // returned.
        ShadowAMap.calls.clear();
        // The record is built from JSON holding the given points, with a fixed distance.
        activity.onRecordLoaded(RunRecord.getInstanceFromJson("{\"distance\":\"1\",\"lat_lng\":" + new Gson().toJson(points) + "}"));
        return new ArrayList<>(ShadowAMap.calls);
    }

    @Test
    public void pastRunShowsRouteAroundBreakAndTextsBackCloses() throws Exception {
        TestServer.start();
        ShadowAMap.calls.clear();
        // Seed run 1: a, b, c, a break, d, e.
        MyFootPrintActivity activity = Robolectric.buildActivity(MyFootPrintActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        // The record comes from the server, so drawing starts only after it answers.
        TestServer.await(() -> !ShadowAMap.calls.isEmpty());
        LatLng a = new LatLng(29.530802, 106.608089), b = new LatLng(29.5312, 106.6085), c = new LatLng(29.53165, 106.60901),
                d = new LatLng(29.5321, 106.6096), e = new LatLng(29.5325, 106.6101);
        // The centre is the mean of the five real points; the break is left out.
        LatLng centre = new LatLng((29.530802 + 29.5312 + 29.53165 + 29.5321 + 29.5325) / 5,
                (106.608089 + 106.6085 + 106.60901 + 106.6096 + 106.6101) / 5);
        // No line from c across the break to d; gradient steps follow point indices.
        assertEquals(expected(centre, e, 6, a, b, 0, b, c, 1, d, e, 3), ShadowAMap.calls);
        // The start time is formatted in the local time zone, so it is computed here rather than
        // written as a fixed string.
        assertEquals("2024-5-20 " + String.format("%tR", 1716159600000L) + " 00:30:00 4.12",
                RankingActivityTest.texts(activity.getWindow().getDecorView(), R.id.tv_my_footprint_date, R.id.tv_my_footprint_time,
                        R.id.tv_my_footprint_during_time, R.id.tv_my_footprint_distance));
        activity.findViewById(R.id.iv_my_footprint_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void breaksAreNeitherCentredMarkedNorJoined() throws Exception {
        TestServer.start();
        LatLng a = new LatLng(29.5, 106.6), home = new LatLng(29.530802, 106.608089);
        // The marker passes over the last point, a break, to the first.
        assertEquals(expected(a, a, 2), shown(a, new LatLng(-1, -1)));
        // With no real point, the camera goes to the fixed home point and no marker is placed.
        assertEquals(expected(home, null, 1), shown(new LatLng(-1, -1)));
        assertEquals(expected(home, null, 0), shown());
    }
}
