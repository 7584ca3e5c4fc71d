/*
 * Runs CoordinateConverter.wgs2gcj under Robolectric and checks three cases: a point in China is
 * shifted, a point abroad comes back unchanged, and a null context gives null.
 */
package com.amap.api.download;

import android.app.Application;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoordinateConverterTest {

    /** No libwgs2gcj.so is here, so the Java offset applies. */
    @Test
    public void wgs2gcjMovesAPointInChinaByTheOffset() {
        // The tolerance of 1e-4 degrees allows roughly ten metres of difference on each axis.
        LatLng gcj = CoordinateConverter.wgs2gcj(RuntimeEnvironment.getApplication(), new LatLng(39.908692, 116.397477));
        // Tiananmen: about 150 m north and 530 m east in GCJ-02.
        assertEquals(39.91009, gcj.latitude, 1e-4);
        assertEquals(116.40372, gcj.longitude, 1e-4);
    }

    @Test
    public void wgs2gcjLeavesAPointOutsideChina() {
        LatLng paris = new LatLng(48.8566, 2.3522);
        LatLng gcj = CoordinateConverter.wgs2gcj(RuntimeEnvironment.getApplication(), paris);
        // A delta of 0 demands exactly the input coordinates back, not merely close ones.
        assertEquals(paris.latitude, gcj.latitude, 0);
        assertEquals(paris.longitude, gcj.longitude, 0);
    }

    @Test
    public void wgs2gcjWithoutContextGivesNull() {
        assertNull(CoordinateConverter.wgs2gcj(null, new LatLng(29.53, 106.61)));
    }
}
