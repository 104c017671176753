package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: a marker placed on the stand-in map. */
public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    private boolean removed;

    public void remove() {
        removed = true;
    }

    /** Stand-in only: whether {@link #remove()} took the marker off its map. */
    public boolean isRemoved() {
        return removed;
    }
}
