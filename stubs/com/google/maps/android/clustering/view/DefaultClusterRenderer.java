package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maps utility library's DefaultClusterRenderer (the library runs only on the real
 * map): puts one marker per group that {@link #shouldRenderAsCluster} accepts (a coloured circle with
 * its bucket text) and one marker per item of the other groups on the map, replacing the markers it
 * placed before, with the hooks a subclass overrides.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final IconGenerator iconGenerator;
    private final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
    private final Map<Marker, T> itemMarkers = new HashMap<>();
    private final List<Marker> markers = new ArrayList<>();
    private int minClusterSize = 4;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        iconGenerator = new IconGenerator(context);
        SquareTextView text = new SquareTextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconGenerator.setContentView(text);
        iconGenerator.setBackground(circle);
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    /**
     * Gives the exact size. The library gives sizes up to 10 as they are and rounds larger ones
     * down to a bucket of 10, 20, 50, 100, 200, 500 or 1000.
     */
    protected int getBucket(Cluster<T> cluster) {
        return cluster.getSize();
    }

    /**
     * Plain number here; the library adds "+" from bucket 10 up, as in "10+".
     */
    protected String getClusterText(int bucket) {
        return String.valueOf(bucket);
    }

    /** Blue for small groups, turning to red as they grow. */
    protected int getColor(int clusterSize) {
        float hue = 220f - Math.min(clusterSize, 100) * 2.2f;
        return Color.HSVToColor(new float[]{Math.max(hue, 0f), 0.85f, 0.7f});
    }

    protected int getClusterTextAppearance(int clusterSize) {
        return android.R.style.TextAppearance_Small_Inverse;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= minClusterSize;
    }

    /** The item a marker placed by this renderer shows, or null for a group's marker. */
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    /** Replaces the markers on the map with those of the given groups. */
    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        // All markers are removed and added again at once, without the library's animation or
        // marker reuse.
        for (Marker marker : markers) marker.remove();
        markers.clear();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                int bucket = getBucket(cluster);
                circle.getPaint().setColor(getColor(bucket));
                iconGenerator.setTextAppearance(getClusterTextAppearance(bucket));
                Marker marker = map.addMarker(new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getClusterText(bucket)))));
                markers.add(marker);
                onClusterRendered(cluster, marker);
                continue;
            }
            for (T item : cluster.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                Marker marker = map.addMarker(options);
                markers.add(marker);
                itemMarkers.put(marker, item);
                onClusterItemRendered(item, marker);
            }
        }
    }
}
