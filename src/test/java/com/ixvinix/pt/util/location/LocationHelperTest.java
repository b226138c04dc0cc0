/*
 * Checks how LocationHelper picks among last known fixes: providers get their fixes through the
 * ShadowLocationManager, priorities come from addPriority, and getLastKnownLocationByTime is
 * expected to skip providers without a priority and to break a tie in fix time by the lower
 * priority number.
 */
package com.ixvinix.pt.util.location;

import static android.location.LocationManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /**
     * Latitude and longitude both equal deg, so the latitude of the returned fix tells which
     * provider it came from.
     */
    public static Location at(double deg, long time) {
        Location l = new Location("test");
        l.setLatitude(deg);
        l.setLongitude(deg);
        l.setAccuracy(5);
        l.setTime(time);
        return l;
    }

    @Test public void tieGoesToLowerPriorityNumberAndUnlistedProvidersAreIgnored() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf(ctx.getSystemService(LocationManager.class));
        lm.setLastKnownLocation(NETWORK_PROVIDER, at(1, 1000));
        lm.setLastKnownLocation(PASSIVE_PROVIDER, at(2, 1000));
        // GPS has the newest fix but no priority, so latitude 3 must never come back.
        lm.setLastKnownLocation(GPS_PROVIDER, at(3, 9000));
        LocationHelper h = new LocationHelper(ctx);
        h.addPriority(NETWORK_PROVIDER, 1);
        h.addPriority(PASSIVE_PROVIDER, 2);
        assertEquals(1, h.getLastKnownLocationByTime().getLatitude(), 0);
        // Priorities are cleared before they are added again in swapped order, so the second
        // assertion sees only the new numbers.
        h.resetProvidersPriority();
        h.addPriority(NETWORK_PROVIDER, 2);
        h.addPriority(PASSIVE_PROVIDER, 1);
        assertEquals(2, h.getLastKnownLocationByTime().getLatitude(), 0);
    }
}
