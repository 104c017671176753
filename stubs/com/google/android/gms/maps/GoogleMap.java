package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (Play services are not available here): keeps its markers,
 * camera, map type, style and listeners, and draws a plain map (one colour per map type, markers as
 * dots placed by Web Mercator around the camera target) on its view and into snapshots.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final int[] TYPE_COLORS = {Color.WHITE, 0xFFE8E4D8, 0xFF2E4A2E, 0xFFCFDDB5, 0xFF3A4A3A};

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnMapClickListener onMapClickListener;

    GoogleMap(View view) {
        this.view = view;
        markerPaint.setColor(Color.RED);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Always true here and the style is never drawn; the real map returns false when it cannot
     * parse the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<Marker> getMarkers() {
        // Not part of Google Maps' GoogleMap; markers taken off by Marker.remove() are dropped
        // first.
        markers.removeIf(Marker::isRemoved);
        return new ArrayList<>(markers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker from the map. */
    public void clear() {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        view.invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /** Calls back on the main thread with a bitmap of the map area. */
    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            callback.onSnapshotReady(bitmap);
        });
    }

    /** A tap on the map view reports the point under the camera. */
    void performClick() {
        if (onMapClickListener != null) onMapClickListener.onMapClick(cameraPosition.target);
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(TYPE_COLORS[mapType >= 0 && mapType < TYPE_COLORS.length ? mapType : 0]);
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom);
        for (Marker marker : getMarkers()) {
            float x = (float) (width / 2.0 + (mercatorX(marker.getPosition()) - mercatorX(cameraPosition.target)) * worldSize);
            float y = (float) (height / 2.0 + (mercatorY(marker.getPosition()) - mercatorY(cameraPosition.target)) * worldSize);
            canvas.drawCircle(x, y, 8, markerPaint);
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Stand-in only: a tap on the marker, handed to the marker click listener. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** The area the view shows around the camera target (Web Mercator, 256 px world at zoom 0). */
    public Projection getProjection() {
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom);
        double x = mercatorX(cameraPosition.target) * worldSize;
        double y = mercatorY(cameraPosition.target) * worldSize;
        double halfWidth = Math.max(view.getWidth(), 1) / 2.0;
        double halfHeight = Math.max(view.getHeight(), 1) / 2.0;
        LatLng southwest = fromWorld((x - halfWidth) / worldSize, (y + halfHeight) / worldSize);
        LatLng northeast = fromWorld((x + halfWidth) / worldSize, (y - halfHeight) / worldSize);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static LatLng fromWorld(double x, double y) {
        double longitude = Math.max(-180, Math.min(180, x * 360 - 180));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
        return new LatLng(latitude, longitude);
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
