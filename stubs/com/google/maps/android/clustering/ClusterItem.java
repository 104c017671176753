package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps utility library's ClusterItem (the library runs only on the real map): a
 * thing placed on the map that may be grouped with its neighbours.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();

    Float getZIndex();
}
