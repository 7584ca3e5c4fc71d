/*
 * Checks that the GPS location source builds and drives a wrapped external location client, and
 * converts its fixes for the map. Activating the source creates the client with a 2000 ms
 * repeating interval. The interval and once-only setters change the options of that running
 * client. A fix pushed through LocationListenerAdapter reaches the listener as an
 * Inner_3dMap_location whose extras carry the error code, error info and location type. After
 * deactivate, the client is gone and fixes are no longer delivered. The tests read the private
 * locationClient field by reflection, so renaming that field breaks them.
 */
package com.amap.api.download;

import android.app.Application;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsLocationSourceTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with an inactive
     * source and an empty fix list.
     */
    private final GpsLocationSource source = new GpsLocationSource(RuntimeEnvironment.getApplication());
    private final List<Location> fixes = new ArrayList<Location>();

    /**
     * Reads the private locationClient field by reflection instead of through an accessor; it
     * holds null after deactivate, which the last test relies on.
     */
    private LocationClientWrapper client() throws Exception {
        Field field = GpsLocationSource.class.getDeclaredField("locationClient");
        field.setAccessible(true);
        return (LocationClientWrapper) field.get(source);
    }

    @Test
    public void activateStartsTheExternalClientWithItsOptions() throws Exception {
        source.activate(fixes::add);
        LocationClientWrapper client = client();
        assertTrue(client.externalClient instanceof AMapLocationClient);
        assertEquals(2000, client.externalOption.getInterval());
        assertFalse(client.externalOption.isOnceLocation());
    }

    @Test
    public void setIntervalAndOnceLocationApplyToRunningClient() throws Exception {
        source.activate(fixes::add);
        source.setInterval(5000);
        assertEquals(5000, client().externalOption.getInterval());
        source.setOnceLocation(true);
        assertTrue(client().externalOption.isOnceLocation());
    }

    @Test
    public void fixReachesListenerWithExtrasUntilDeactivate() throws Exception {
        source.activate(fixes::add);
        // The adapter is wired to the source by hand so that a fix can be injected directly,
        // without the external client ever producing one.
        LocationListenerAdapter adapter = new LocationListenerAdapter();
        adapter.listener = source;
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(29.53);
        fix.setErrorCode(0);
        fix.setErrorInfo("success");
        fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        adapter.onLocationChanged(fix);

        assertEquals(1, fixes.size());
        Inner_3dMap_location got = (Inner_3dMap_location) fixes.get(0);
        assertEquals(29.53, got.getLatitude(), 0);
        // The -1 default makes a missing errorCode extra fail this check instead of passing as 0.
        assertEquals(0, got.getExtras().getInt("errorCode", -1));
        assertEquals("success", got.getExtras().getString("errorInfo"));
        assertEquals(AMapLocation.LOCATION_TYPE_GPS, got.getExtras().getInt("locationType"));

        source.deactivate();
        assertNull(client());
        // The same fix is sent again after deactivate; the count staying at 1 shows that the
        // listener was detached.
        adapter.onLocationChanged(fix);
        assertEquals(1, fixes.size());
    }
}
