/*
 * Draws cell-site markers on a Google map through the clustering library. Count items are drawn as
 * a numbered coloured dot, or as a fixed single-cell icon when the count is 1. Detail items are
 * drawn with a prebuilt icon for their radio type. One IconGenerator is shared by every icon
 * builder, so the constructor renders the fixed icons first and only then installs the text view
 * and dot background that getClusterIcon recolours for each count. Clustering depends on the zoom
 * that onCameraMove keeps current, and render and camera events are forwarded to the optional
 * listener.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cell.CellResponse;
import app.cell.CellResponse.CellCountItem;
import app.cell.CellResponse.CellDetailItem.RadioType;
import app.cell.CellResponse.CellItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.Collection;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import quanovex.biz.noservice.R;

public final class CellClusterRenderer extends DefaultClusterRenderer implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener {
    public static final Companion COMPANION = new Companion(null);

    private final Context context;
    private final GoogleMap map;
    /**
     * May be null; every callback checks it before forwarding.
     */
    private final ClusterEventListener listener;
    /**
     * Last known camera zoom, seeded by the constructor and refreshed by onCameraMove;
     * shouldRenderAsCluster reads it.
     */
    private float zoom;
    /**
     * Zoom level at and above which the superclass size rule no longer produces clusters.
     */
    private final float zoomThreshold;

    /**
     * Pixels per dp, used to scale insets and padding: at density 2.0 a 3 dp inset becomes 6 px.
     */
    private final float density;
    /**
     * Suffixes for each step of 1000 in getClusterText; index 0 is empty, for values under 1000.
     */
    private final String[] suffixes;

    private final IconGenerator iconGenerator;
    /**
     * Icons for count items keyed by cell count. getClusterIcon fills it lazily and nothing here
     * clears it, so each distinct count is rendered once.
     */
    private final SparseArray iconCache;

    /**
     * A single inflated layout reused for every radio icon; each createRadioIcon call overwrites
     * its image and label before taking the bitmap.
     */
    private final View radioView;

    private final BitmapDescriptor defaultIcon;
    private final BitmapDescriptor gsmIcon;
    private final BitmapDescriptor cdmaIcon;
    private final BitmapDescriptor umtsIcon;
    private final BitmapDescriptor lteIcon;
    private final BitmapDescriptor nrIcon;
    private final BitmapDescriptor unknownIcon;
    /**
     * Inner disc of the cluster background, kept so getClusterIcon can recolour it before each
     * render; createDotBackground sets it.
     */
    private ShapeDrawable dotShape;

    public interface ClusterEventListener {
        void onClusterMarkerUpdated(Cluster cluster, Marker marker);

        void onClusterItemMarkerUpdated(CellItem cellItem, Marker marker);

        void onCameraIdle();

        void onCameraMove();
    }

    /**
     * Holds no members; the constructor that takes a marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CellClusterRenderer(
            Context context,
            GoogleMap map,
            ClusterManager clusterManager,
            float zoom,
            float zoomThreshold,
            ClusterEventListener listener) {
        super(context, map, clusterManager);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "googleMap");
        Intrinsics.checkNotNullParameter(clusterManager, "clusterManager");
        this.context = context;
        this.map = map;
        this.zoom = zoom;
        this.zoomThreshold = zoomThreshold;
        this.listener = listener;

        this.density = context.getResources().getDisplayMetrics().density;
        this.suffixes = new String[]{"", "K", "M", "B", "T", "P", "E", "Z", "Y"};

        this.iconGenerator = new IconGenerator(context);
        this.iconCache = new SparseArray();

        this.radioView = View.inflate(context, R.layout.view_cell_radio_marker, null);

        // The fixed icons are built before the cluster setup below because createDefaultIcon and
        // createRadioIcon replace the generator's content view and background. Reversing the order
        // would leave the generator drawing the last radio layout for clusters.
        this.defaultIcon = createDefaultIcon();
        this.gsmIcon = createRadioIcon(RadioType.GSM);
        this.cdmaIcon = createRadioIcon(RadioType.CDMA);
        this.umtsIcon = createRadioIcon(RadioType.UMTS);
        this.lteIcon = createRadioIcon(RadioType.LTE);
        this.nrIcon = createRadioIcon(RadioType.NR);
        this.unknownIcon = createRadioIcon(RadioType.UNKNOWN);

        iconGenerator.setContentView(createIconView(context));
        iconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        iconGenerator.setBackground(createDotBackground());

        // Groups of fewer than 3 items fail the superclass rule used in shouldRenderAsCluster, but
        // the low-zoom branch there still clusters pairs.
        setMinClusterSize(3);
    }

    /**
     * Builds a translucent white ring around a disc. Layer 1, the disc, is inset 3 dp on each side
     * so the ring shows around it. The disc has no colour until getClusterIcon sets one.
     */
    private LayerDrawable createDotBackground() {
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        dotShape = background;
        ShapeDrawable border = new ShapeDrawable(new OvalShape());
        border.getPaint().setColor(0x80FFFFFF);
        Drawable[] layers = {
                border,
                dotShape
        };
        LayerDrawable drawable = new LayerDrawable(layers);
        int inset = (int) (3 * density);
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    private SquareTextView createIconView(Context context) {
        SquareTextView iconView = new SquareTextView(context);

        iconView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView.setId(R.id.cluster_text);

        // 12 dp of padding on each side sets the gap between the number and the edge of the dot.
        int padding = (int) (12 * density);
        iconView.setPadding(padding, padding, padding, padding);

        return iconView;
    }

    /**
     * Renders radioView to a bitmap with no background. It leaves the generator's content view and
     * background changed, so the generator must be set up again afterwards, as the constructor
     * does.
     */
    private BitmapDescriptor createRadioIcon(RadioType radioType) {
        iconGenerator.setContentView(radioView);
        iconGenerator.setBackground(null);

        ImageView radioIcon = radioView.findViewById(R.id.img_radio);

        TextView radioLabel = radioView.findViewById(R.id.txt_radio);

        Bitmap iconBitmap;
        switch (radioType) {
            case GSM:
                radioIcon.setImageResource(R.drawable.ic_radio_gsm);
                radioLabel.setText(this.context.getString(R.string.cell_radio_gsm));
                iconBitmap = iconGenerator.makeIcon();
                break;
            case CDMA:
                radioIcon.setImageResource(R.drawable.ic_radio_cdma);
                radioLabel.setText(this.context.getString(R.string.cell_radio_cdma));
                iconBitmap = iconGenerator.makeIcon();
                break;
            case UMTS:
                radioIcon.setImageResource(R.drawable.ic_radio_umts);
                radioLabel.setText(this.context.getString(R.string.cell_radio_umts));
                iconBitmap = iconGenerator.makeIcon();
                break;
            case LTE:
                radioIcon.setImageResource(R.drawable.ic_radio_lte);
                radioLabel.setText(this.context.getString(R.string.cell_radio_lte));
                iconBitmap = iconGenerator.makeIcon();
                break;
            case NR:
                radioIcon.setImageResource(R.drawable.ic_radio_nr);
                radioLabel.setText(this.context.getString(R.string.cell_radio_nr));
                iconBitmap = iconGenerator.makeIcon();
                break;

            default:
                radioIcon.setImageResource(R.drawable.ic_radio_unknown);
                // Unknown radio types get a literal question mark rather than a string resource.
                radioLabel.setText("?");
                iconBitmap = iconGenerator.makeIcon();
                break;
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconBitmap);
        Intrinsics.checkNotNullExpressionValue(bitmapDescriptor, "fromBitmap(...)");
        return bitmapDescriptor;
    }

    /**
     * Builds the single-cell icon: a padded image over the fixed-colour background from
     * createClusterBackground. applyItemIcon uses it for count items whose count is 1.
     */
    private BitmapDescriptor createDefaultIcon() {
        ImageView defaultImageView = new ImageView(context);
        defaultImageView.setImageResource(R.drawable.ic_cell_single);
        defaultImageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * density);
        defaultImageView.setPadding(padding, padding, padding, padding);

        iconGenerator.setContentView(defaultImageView);
        iconGenerator.setBackground(createClusterBackground());

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon());
        Intrinsics.checkNotNullExpressionValue(descriptor, "fromBitmap(...)");

        return descriptor;
    }

    /**
     * Returns the cached dot for a count, or builds one. On a miss it first sets the shared dot
     * colour and the text appearance for that count, so the bitmap made next carries them. For
     * example, a count of 2500 is drawn as 2.5K and cached under 2500. Counts beyond the int range
     * wrap in the cast.
     */
    private BitmapDescriptor getClusterIcon(CellCountItem clusterItem) {
        int count = (int) clusterItem.getCellCount();

        BitmapDescriptor icon = (BitmapDescriptor) iconCache.get(count);
        if (icon == null) {
            ShapeDrawable dot = this.dotShape;
            Paint paint = dot != null ? dot.getPaint() : null;
            if (paint != null) {
                paint.setColor(getColor(count));
            }

            iconGenerator.setTextAppearance(getClusterTextAppearance(count));

            icon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getClusterText(count)));
            iconCache.put(count, icon);
        }
        return icon;
    }

    /**
     * Same ring-and-disc layout as createDotBackground, but the disc colour is fixed to
     * getColor(1) and is not kept for later recolouring.
     */
    private LayerDrawable createClusterBackground() {
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        Paint clusterPaint = background.getPaint();
        if (clusterPaint != null) {
            clusterPaint.setColor(getColor(1));
        }

        ShapeDrawable border = new ShapeDrawable(new OvalShape());
        border.getPaint().setColor(0x80FFFFFF);
        Drawable[] layers = {
                border,
                background
        };
        LayerDrawable drawable = new LayerDrawable(layers);
        int inset = (int) (3 * density);
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    /**
     * Buckets a cluster by the summed cell counts of its count items, not by how many items it
     * holds, and the superclass labels the cluster from that value. Count items of 10, 20 and 5
     * give 35. With no count items, or counts summing to 0, the superclass bucket is used.
     */
    @Override
    protected int getBucket(Cluster cluster) {
        Intrinsics.checkNotNullParameter(cluster, "cluster");
        Collection cellItems = cluster.getItems();
        Intrinsics.checkNotNullExpressionValue(cellItems, "getItems(...)");

        long count = 0;
        for (CellItem item : (Iterable<? extends CellItem>) cellItems) {
            if (item instanceof CellCountItem) {
                count += ((CellCountItem) item).getCellCount();
            }
        }
        return count == 0L ? super.getBucket(cluster) : (int) count;
    }

    /**
     * Values of 1000 and up are divided by 1000 until they drop under 1000 or the last suffix is
     * reached. 1500 becomes 1.5 with index 1 and prints 1.5K. 2000 becomes exactly 2.0 and prints
     * without decimals as 2K. 1999999 becomes 1.999999 with M, rounds to 2.0M, and the final
     * removal of .0 gives 2M.
     */
    @Override
    protected String getClusterText(int bucket) {
        if (bucket < 1000) {
            return String.valueOf(bucket);
        }

        double value = bucket;
        int index = 0;

        while (value >= 1000 && index < suffixes.length - 1) {
            value /= 1000;
            index++;
        }

        String format = value % 1 == 0
                ? "%.0f%s"
                : "%.1f%s";

        String formatted = String.format(
                Locale.US,
                format,
                new Object[] { value, suffixes[index] });

        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");

        return StringsKt.replace(formatted, ".0", "", false);
    }

    /**
     * Sets the icon before the marker is created. The cast expects every clustered item to be a
     * CellItem and throws ClassCastException for any other type.
     */
    @Override
    public void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        applyItemIcon((CellItem) item, markerOptions);
    }

    /**
     * Routes through onClusterItemRenderedWithMarker, so the superclass step runs before the
     * listener is told.
     */
    @Override
    public void onClusterItemRendered(ClusterItem item, Marker marker) {
        onClusterItemRenderedWithMarker((CellItem) item, marker);
    }

    /**
     * The superclass finishes with the marker first; then the cluster and marker go to the
     * listener, if one is set.
     */
    @Override
    protected void onClusterRendered(Cluster cluster, Marker marker) {
        Intrinsics.checkNotNullParameter(cluster, "cluster");
        Intrinsics.checkNotNullParameter(marker, "marker");
        super.onClusterRendered(cluster, marker);
        ClusterEventListener clusterEvent = listener;
        if (clusterEvent == null) {
            return;
        }

        clusterEvent.onClusterMarkerUpdated(cluster, marker);
    }

    /**
     * At zoom 10 or below, any group of two or more is drawn as a cluster. Above zoom 10, the
     * superclass rule of at least 3 items applies only while zoom is under zoomThreshold. With a
     * threshold of 15, a pair clusters at zoom 9 but not at 12, and no group clusters from zoom 15
     * on.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        Intrinsics.checkNotNullParameter(cluster, "cluster");

        boolean shouldBeCluster;

        if (zoom <= 10 && cluster.getSize() > 1) {
            shouldBeCluster = true;
        } else if (super.shouldRenderAsCluster(cluster) && zoom < zoomThreshold) {
            shouldBeCluster = true;
        } else {
            return false;
        }

        return shouldBeCluster;
    }

    /**
     * Uses the same radio-to-icon mapping as applyItemIcon; any radio type outside the five listed
     * gets the unknown icon.
     */
    public final BitmapDescriptor getRadioIcon(RadioType radioType) {
        Intrinsics.checkNotNullParameter(radioType, "radioType");

        BitmapDescriptor icon;
        switch (radioType) {
            case GSM:
                icon = gsmIcon;
                break;
            case CDMA:
                icon = cdmaIcon;
                break;
            case UMTS:
                icon = umtsIcon;
                break;
            case LTE:
                icon = lteIcon;
                break;
            case NR:
                icon = nrIcon;
                break;

            default:
                icon = unknownIcon;
                break;
        }

        return icon;
    }

    /**
     * A count item with exactly one cell gets the single-cell icon, and other counts get the
     * cached numbered dot. Detail items get the icon for their radio type. Any other CellItem
     * leaves markerOptions without an icon, so the map's default marker is shown.
     */
    protected void applyItemIcon(CellItem item, MarkerOptions markerOptions) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(markerOptions, "markerOptions");

        if (item instanceof CellCountItem) {
            CellCountItem clusterItem = (CellCountItem) item;

            if (clusterItem.getCellCount() == 1) {
                markerOptions.icon(defaultIcon);
            } else {
                markerOptions.icon(getClusterIcon(clusterItem));
            }
        } else if (item instanceof CellResponse.CellDetailItem) {
            RadioType radioType = ((CellResponse.CellDetailItem) item).getRadio();

            switch (radioType) {
                case GSM:
                    markerOptions.icon(gsmIcon);

                    break;
                case CDMA:
                    markerOptions.icon(cdmaIcon);

                    break;
                case UMTS:
                    markerOptions.icon(umtsIcon);

                    break;
                case LTE:
                    markerOptions.icon(lteIcon);

                    break;
                case NR:
                    markerOptions.icon(nrIcon);

                    break;
                default:
                    markerOptions.icon(unknownIcon);

                    break;
            }
        }
    }

    /**
     * Calls the superclass first, then passes the item and its marker to the listener when one is
     * set.
     */
    protected void onClusterItemRenderedWithMarker(CellItem clusterItem, Marker marker) {
        Intrinsics.checkNotNullParameter(clusterItem, "clusterItem");
        Intrinsics.checkNotNullParameter(marker, "marker");
        super.onClusterItemRendered(clusterItem, marker);

        ClusterEventListener clusterEvent = listener;
        if (clusterEvent == null) {
            return;
        }

        clusterEvent.onClusterItemMarkerUpdated(clusterItem, marker);
    }

    /**
     * Only forwards the event; zoom is not read here because onCameraMove already keeps it
     * current.
     */
    @Override
    public void onCameraIdle() {
        ClusterEventListener clusterEvent = listener;
        if (clusterEvent == null) {
            return;
        }

        clusterEvent.onCameraIdle();
    }

    /**
     * Reads the camera zoom on every move, so the next shouldRenderAsCluster call uses the current
     * level, then notifies the listener.
     */
    @Override
    public void onCameraMove() {
        zoom = map.getCameraPosition().zoom;

        ClusterEventListener clusterEvent = listener;
        if (clusterEvent == null) {
            return;
        }

        clusterEvent.onCameraMove();
    }
}
