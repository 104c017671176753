/*
 * Drives the event detail list, where each EventItem's viewType picks its row: 0 is a live map, 1
 * an icon row with title, subtitle and detail, 2 an empty row, 4 or 5 a plain text row, and any
 * other value an action row. onCreateViewHolder builds the holder for that type, and
 * onBindViewHolder fills it and wires taps. Generic rows copy their text to the clipboard, action
 * rows call the ActionListener, and map taps call the MapItemClickListener. The first map item's
 * mapType sets the map's display type, which advanceMapType cycles.
 */
package quanovex.biz.noservice.log.event;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.files.AndroidUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;

    interface MapItemClickListener {
        void onMapItemClick(EventItem item);
    }

    interface ActionListener {
        void onActionClick(EventItem item);
    }

    private final Context context;
    private final Resources resources;
    /**
     * Backing list shared with callers through getItems. Changes made there or through setItems
     * reach the screen only after a notify call.
     */
    private final ArrayList<EventItem> items = new ArrayList<>();
    private ActionListener actionListener;
    /**
     * Read when a map holder is created, so it must be set before the list builds its map row for
     * that row to report taps.
     */
    private MapItemClickListener mapClickListener;

    EventAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing when there is no subtitle. A title goes on its own line above the subtitle; for
     * example, title Speed and subtitle 12 km/h give "Speed\n12 km/h". With no title, only the
     * subtitle is copied.
     */
    private void onCopyClick(EventItem item, View view) {
        if (item.subtitle == null) return;
        String clipboardText = null == item.title || item.title.isEmpty() ? item.subtitle :
                String.format(Locale.US, "%s\n%s", item.title, item.subtitle);
        AndroidUtils.copyToClipboard(context, clipboardText);
        AndroidUtils.showToast(context, resources.getString(R.string.toast_textCopied), true);
    }

    private void onActionClick(EventItem item, View view) {
        ActionListener listener = actionListener;
        if (null != listener) {
            listener.onActionClick(item);
        }
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final AppCompatTextView titleView;
        final AppCompatTextView subtitleView;
        final AppCompatTextView detailView;

        EventViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.titleView = itemView.findViewById(R.id.title);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
            this.detailView = itemView.findViewById(R.id.detail);
        }
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView actionText;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.actionText = (AppCompatTextView) itemView;
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            this.textView = (AppCompatTextView) itemView;
        }
    }

    static class MapViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        final MapView mapView;
        /**
         * Null until onMapReady runs; every use checks it first.
         */
        GoogleMap googleMap;
        private final MapItemClickListener mapClickListener;

        MapViewHolder(View itemView, MapItemClickListener listener) {
            super(itemView);
            mapClickListener = listener;
            this.mapView = itemView.findViewById(R.id.map);
            // The MapView starts with no saved state and requests the map at once. onMapReady
            // arrives later and draws whatever item bind has stored by then.
            this.mapView.onCreate(null);
            this.mapView.getMapAsync(this);
        }

        private void onMapClick(LatLng latLng) {
            MapItemClickListener listener = mapClickListener;
            if (null != listener) {
                // The tapped position is ignored; the listener gets the item currently bound to
                // this row.
                listener.onMapItemClick((EventItem) mapView.getTag());
            }
        }

        /**
         * Draws only when both the map and a bound item exist. bind and onMapReady each call it,
         * so whichever happens last does the drawing.
         */
        private void updateMap() {
            if (null == googleMap)
                return;
            EventItem mapItem = (EventItem) mapView.getTag();
            if (null == mapItem)
                return;
            // A map item's tag must hold a LatLng or null. A null position leaves the camera and
            // markers unchanged but still applies the map type.
            LatLng latLng = (LatLng) mapItem.tag;
            Context ctx = itemView.getContext();
            boolean darkTheme = ThemeHelper.isDarkTheme(ctx);
            if (darkTheme) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mapView.getContext(), R.raw.googlemap_style));
            }
            if (null != latLng) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                // The map is cleared first, so rebinding the same map keeps one marker.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng));
            }
            googleMap.setMapType(mapItem.mapType);
        }

        void bind(EventItem item) {
            // The item is kept as the view tag so that updateMap, onMapClick and a later
            // onMapReady all read the current item.
            mapView.setTag(item);
            updateMap();
        }

        /**
         * Before the map is ready the callback gets a null image.
         */
        void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
            if (null == googleMap) {
                callback.onSnapshotReady(null);
                return;
            }
            googleMap.snapshot(callback);
        }

        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setOnMapClickListener(v -> onMapClick(v));
            updateMap();
        }
    }

    /**
     * Changes only the first map item. Its mapType rises by one and wraps to MAP_TYPE_NORMAL after
     * MAP_TYPE_TERRAIN, so it steps 1, 2, 3, then back to 1; the default 0 steps to 1. All rows
     * are then redrawn so the map picks up the new type.
     */
    void advanceMapType() {
        for (EventItem item : items) {
            if (item.viewType != 0)
                continue;
            ++item.mapType;
            if (item.mapType > GoogleMap.MAP_TYPE_TERRAIN)
                item.mapType = GoogleMap.MAP_TYPE_NORMAL;
            notifyDataSetChanged();
            break;
        }
    }

    ArrayList<EventItem> getItems() {
        return items;
    }

    /**
     * Returns the first item with viewType 0, or null when the list has none.
     */
    EventItem getMapItem() {
        for (EventItem item : items) {
            if (item.viewType != 0)
                continue;
            return item;
        }
        return null;
    }

    /**
     * Replaces the contents with a copy of newItems without notifying; newItems must not be null.
     */
    void setItems(ArrayList<EventItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    void setMapClickListener(MapItemClickListener mapClickListener) {
        this.mapClickListener = mapClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        EventItem item = items.get(position);
        return item.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventItem item = items.get(position);
        // Dispatch goes by holder class, not by viewType, and EmptyViewHolder matches no branch,
        // so nothing is bound to it. Action rows clamp a negative iconRes to 0, which sets no end
        // drawable; for example, -1 shows no icon.
        if (holder instanceof MapViewHolder) {
            ((MapViewHolder) holder).bind(item);
        } else if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).icon.setImageResource(item.iconRes);

            // Each text view is hidden when its text is null or empty, so a recycled row never
            // shows text left over from an earlier item.
            if (null != item.title && !item.title.isEmpty()) {
                ((EventViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                ((EventViewHolder) holder).titleView.setText(item.title);
            } else {
                ((EventViewHolder) holder).titleView.setVisibility(View.GONE);
            }

            if (null != item.subtitle && !item.subtitle.isEmpty()) {
                ((EventViewHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                ((EventViewHolder) holder).subtitleView.setText(item.subtitle);
            } else {
                ((EventViewHolder) holder).subtitleView.setVisibility(View.GONE);
            }

            if (null != item.detail && !item.detail.isEmpty()) {
                ((EventViewHolder) holder).detailView.setVisibility(View.VISIBLE);
                ((EventViewHolder) holder).detailView.setText(item.detail);
            } else {
                ((EventViewHolder) holder).detailView.setVisibility(View.GONE);
            }

            ((EventViewHolder) holder).itemView.setOnClickListener(v -> onCopyClick(item, v));
        } else if (holder instanceof ActionViewHolder) {
            ((ActionViewHolder) holder).actionText.setOnClickListener(v -> onActionClick(item, v));
            ((ActionViewHolder) holder).actionText.setText(item.title);
            ((ActionViewHolder) holder).actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Math.max(item.iconRes, 0), 0);
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).textView.setText(item.subtitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 4 and 5 share one plain text layout; any value not listed here, such as 3, falls
        // through to the action row.
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.view_event_item_map, parent, false);
                // The map listener is handed over at creation, not looked up at tap time.
                return new MapViewHolder(view, mapClickListener);
            }
            case 1: {
                View view = inflater.inflate(R.layout.view_event_item_generic, parent, false);
                return new EventViewHolder(view);
            }
            case 2: {
                View view = inflater.inflate(R.layout.view_event_item_empty, parent, false);
                return new EmptyViewHolder(view);
            }
            case 4:
            case 5: {
                View view = inflater.inflate(R.layout.view_base_text, parent, false);
                return new TextViewHolder(view);
            }
        }
        View view = inflater.inflate(R.layout.view_event_item_action, parent, false);
        return new ActionViewHolder(view);
    }
}
