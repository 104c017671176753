package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' LocationResult: the fix handed to a LocationCallback.
 */
public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
