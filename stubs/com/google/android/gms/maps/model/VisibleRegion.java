package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' VisibleRegion: the area the map view shows. */
public final class VisibleRegion {
    /**
     * Only the bounds; the real class also holds the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
