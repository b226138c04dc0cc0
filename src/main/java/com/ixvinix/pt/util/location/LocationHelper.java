/*
 * Keeps a map from provider name to priority number, filled by addPriority and emptied by
 * resetProvidersPriority. It asks LocationManager for each listed provider's last known fix and
 * returns the newest one. Only providers in the map are queried, so an empty map always gives
 * null.
 */
package com.ixvinix.pt.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the newest last-known location among the providers given a priority.
 */
public class LocationHelper {
    private final Context context;
    /**
     * A provider added twice keeps its latest priority. HashMap iteration order carries no meaning
     * here.
     */
    private final Map<String, Integer> priorities = new HashMap<String, Integer>();

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void resetProvidersPriority() {
        priorities.clear();
    }

    public void addPriority(String provider, int priority) {
        priorities.put(provider, priority);
    }

    /**
     * The newest location by getTime(); on a tie the lower priority number wins. Null when no
     * provider has one. A SecurityException is left to the caller.
     */
    public Location getLastKnownLocationByTime() {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Read only after best is set, because the first fix found is always taken while best is
        // null.
        int bestPriority = 0;
        for (Map.Entry<String, Integer> entry : priorities.entrySet()) {
            Location loc = lm.getLastKnownLocation(entry.getKey());
            if (loc == null)
                continue;
            // Example: network at time 1000 with priority 2 and passive at 2000 with priority 1
            // give the passive fix. If both are at 1000, the priority 1 fix wins in either order.
            // Equal time and equal priority keep whichever fix was seen first.
            if (best == null || loc.getTime() > best.getTime()
                    || (loc.getTime() == best.getTime() && entry.getValue() < bestPriority)) {
                best = loc;
                bestPriority = entry.getValue();
            }
        }
        return best;
    }
}
