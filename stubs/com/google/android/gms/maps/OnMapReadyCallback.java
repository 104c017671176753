package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (Play services are not available here). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
