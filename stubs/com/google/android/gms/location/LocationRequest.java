package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest (Play services are not available here): a request
 * for location updates.
 */
public final class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
