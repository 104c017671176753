package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.geometry.BoundingBox;
import app.geometry.Point;
import app.spatial.QuadTree;

/**
 * Stand-in for the maps utility library's ClusterManager (the library runs only on the real map):
 * keeps the items, groups those within 100 px of each other at the camera's zoom (the app's point
 * quad tree finds the neighbours) and hands the groups to its renderer; a zoom change re-groups
 * them when the camera stops, and a tap on an item's marker goes to the item click listener.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private static final double CLUSTER_DISTANCE_PX = 100;

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private float clusteredZoom = -1;

    /**
     * No default renderer is made here, unlike the library's constructor, so setRenderer must come
     * before cluster().
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups items on the calling thread; the library clusters in a background task.
     */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double span = CLUSTER_DISTANCE_PX / (256 * Math.pow(2, clusteredZoom));
        QuadTree tree = new QuadTree(0, 1, 0, 1);
        List<Entry<T>> entries = new ArrayList<>();
        for (T item : items) {
            Entry<T> entry = new Entry<>(item);
            entries.add(entry);
            tree.insert(entry);
        }
        Set<QuadTree.QuadTreeItem> grouped = new HashSet<>();
        List<Cluster<T>> clusters = new ArrayList<>();
        for (Entry<T> entry : entries) {
            if (grouped.contains(entry)) continue;
            Point p = entry.point;
            List<T> members = new ArrayList<>();
            for (QuadTree.QuadTreeItem near : tree.query(new BoundingBox(p.x - span / 2, p.x + span / 2, p.y - span / 2, p.y + span / 2))) {
                @SuppressWarnings("unchecked") Entry<T> member = (Entry<T>) near;
                if (grouped.add(member)) members.add(member.item);
            }
            clusters.add(new StaticCluster<>(members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        if (renderer instanceof GoogleMap.OnCameraIdleListener) {
            ((GoogleMap.OnCameraIdleListener) renderer).onCameraIdle();
        }
        if (map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer == null ? null : renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    /** An item at its Web Mercator point (0..1 each way). */
    private static final class Entry<T extends ClusterItem> implements QuadTree.QuadTreeItem {
        final T item;
        final Point point;

        Entry(T item) {
            this.item = item;
            LatLng position = item.getPosition();
            double sin = Math.sin(Math.toRadians(position.latitude));
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            point = new Point((position.longitude + 180) / 360, Math.max(0, Math.min(1, y)));
        }

        @Override
        public Point getPosition() {
            return point;
        }
    }

    /** A group of items at their mean position. */
    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> members;

        StaticCluster(List<T> members) {
            this.members = members;
        }

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lon = 0;
            for (T item : members) {
                lat += item.getPosition().latitude;
                lon += item.getPosition().longitude;
            }
            return new LatLng(lat / members.size(), lon / members.size());
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
