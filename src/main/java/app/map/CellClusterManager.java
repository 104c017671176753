/*
 * Clustering manager that adds no behaviour of its own: the constructor passes context and map to
 * ClusterManager, then rejects null arguments with Kotlin parameter checks.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import kotlin.jvm.internal.Intrinsics;

public final class CellClusterManager extends ClusterManager {
    public CellClusterManager(Context context, GoogleMap map) {
        super(context, map);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
    }
}
