package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback: receives the fixes of a request.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
