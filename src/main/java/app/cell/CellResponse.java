/*
 * Parses a JSON reply into a typed list of map cluster items: either aggregated cell counts at a
 * center point, or individual cells with their radio technology. CellResponse.factory.parse reads
 * the integer "type" and picks the matching CellType. It then hands each entry of the "values"
 * array to CellCountItem.factory or CellDetailItem.factory, and the detail parser resolves the
 * radio string through RadioType.factory. Both item kinds extend CellItem, which implements
 * ClusterItem, so the resulting list can be handed to a clusterer. A missing or unconvertible key
 * surfaces as a JSONException from org.json.
 */
package app.cell;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellResponse {

    /**
     * Base for both item kinds; getTitle, getSnippet and getZIndex return null, and subclasses only add
     * getPosition.
     */
    public abstract static class CellItem implements ClusterItem {
        /**
         * Set once by the subclass constructor: CellCountItem passes CELL_COUNT and CellDetailItem
         * passes CELL_DETAILS.
         */
        private final CellType type;

        public CellItem(CellType type) {
            Intrinsics.checkNotNullParameter(type, "type");
            this.type = type;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        @Override
        public Float getZIndex() {
            return null;
        }
    }

    public static final class CellCountItem extends CellItem {
        public static final CellCountItemFactory factory = new CellCountItemFactory();

        private final double centerLat;
        private final double centerLon;
        /**
         * Number of cells aggregated at this center. Any long the reply holds is accepted,
         * including zero or a negative value.
         */
        private final long cellCount;

        public static final class CellCountItemFactory {
            /**
             * Each getter throws JSONException when its key is missing or cannot be converted, so
             * one bad entry aborts the whole list parse.
             */
            public final CellCountItem parse(JSONObject data) throws JSONException {
                Intrinsics.checkNotNullParameter(data, "data");
                double centerLat = data.getDouble("center_lat");
                double centerLon = data.getDouble("center_lon");
                long count = data.getLong("count");
                return new CellCountItem(centerLat, centerLon, count);
            }
        }

        public CellCountItem(double centerLat, double centerLon, long cellCount) {
            super(CellType.CELL_COUNT);
            this.centerLat = centerLat;
            this.centerLon = centerLon;
            this.cellCount = cellCount;
        }

        @Override
        public LatLng getPosition() {
            // A new LatLng is built on every call. LatLng clamps latitude to [-90, 90] and wraps
            // longitude, so out-of-range input is normalised rather than rejected.
            return new LatLng(this.centerLat, this.centerLon);
        }

        public final long getCellCount() {
            return this.cellCount;
        }

        /**
         * Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0.
         * This keeps equals consistent with Double.hashCode.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CellCountItem)) {
                return false;
            }
            CellCountItem v = (CellCountItem) obj;
            if (Double.compare(this.centerLat, v.centerLat) != 0) {
                return false;
            }
            if (Double.compare(this.centerLon, v.centerLon) != 0) {
                return false;
            }
            return this.cellCount == v.cellCount;
        }

        public int hashCode() {
            return (((Double.hashCode(this.centerLat) * 31) + Double.hashCode(this.centerLon)) * 31) + Long.hashCode(this.cellCount);
        }

        public String toString() {
            return "CellCountItem(centerLat=" + this.centerLat + ", centerLon=" + this.centerLon + ", cellCount=" + this.cellCount + ")";
        }
    }

    public enum CellType {
        /**
         * The codes are the values matched against the reply's "type" key. Type -1 selects
         * UNKNOWN, which parses to an empty item list.
         */
        UNKNOWN(-1),
        CELL_COUNT(0),
        CELL_DETAILS(1);

        private final int code;


        CellType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    public static final class CellDetailItem extends CellItem {
        public static final CellDetailItemFactory factory = new CellDetailItemFactory();

        private final long area;
        private final long cellId;
        private final long createdTimeSeconds;
        private final double lat;
        private final double lon;
        private final int mcc;
        private final int mnc;
        /**
         * Taken from the two-element orig_location array. It is 0.0/0.0 when that array is absent
         * or has any other length, so a genuine point at 0,0 looks the same as the default.
         */
        private final double originalLat;
        private final double originalLon;
        private final RadioType radio;
        private final long rangeMeters;
        private final long updatedTimeSeconds;

        public enum RadioType {
            UNKNOWN("UNKNOWN"),
            GSM("GSM"),
            CDMA("CDMA"),
            UMTS("UMTS"),
            LTE("LTE"),
            NR("NR");

            public static final RadioTypeFactory factory = new RadioTypeFactory();

            /**
             * The wire string matched by fromName; each one equals its constant's identifier.
             */
            private final String name;


            RadioType(String name) {
                this.name = name;
            }

            public final static class RadioTypeFactory {
                /**
                 * Does a case-sensitive linear scan over all constants and falls back to UNKNOWN
                 * instead of throwing. For example, "NR" returns NR, while "nr" or "5G" return
                 * UNKNOWN.
                 */
                public final RadioType fromName(String radioName) {
                    Intrinsics.checkNotNullParameter(radioName, "radioName");
                    for (RadioType radioType : RadioType.values()) {
                        if (Intrinsics.areEqual(radioType.name, radioName)) {
                            return radioType;
                        }
                    }

                    return RadioType.UNKNOWN;
                }
            }
        }

        public static final class CellDetailItemFactory {
            /**
             * Ten keys are required, and any missing one throws JSONException. The key "net" fills
             * mnc and "cell" fills cellId.
             */
            public final CellDetailItem parse(JSONObject data) throws JSONException {
                double originalLat;
                double originalLon;
                JSONArray jsonArray;
                Intrinsics.checkNotNullParameter(data, "data");
                String radioName = data.getString("radio");
                double lon = data.getDouble("lon");
                double lat = data.getDouble("lat");
                int mcc = data.getInt("mcc");
                int mnc = data.getInt("net");
                long area = data.getLong("area");
                long cellId = data.getLong("cell");
                long range = data.getLong("range");
                long created = data.getLong("created");
                long updated = data.getLong("updated");
                // Short-circuit order matters: getJSONArray runs only after has() confirms the
                // key, and the assignment inside the condition feeds the else branch. If
                // orig_location is present but not an array, getJSONArray still throws.
                if (!data.has("orig_location") || (jsonArray = data.getJSONArray("orig_location")).length() != 2) {
                    originalLat = 0.0;
                    originalLon = 0.0;
                } else {
                    originalLat = jsonArray.getDouble(0);
                    originalLon = jsonArray.getDouble(1);
                }
                Intrinsics.checkNotNull(radioName);
                RadioType radioType = RadioType.factory.fromName(radioName);
                // lon is passed before lat, matching the constructor's order. Both are doubles, so
                // swapping them here would compile silently.
                return new CellDetailItem(radioType, lon, lat, mcc, mnc, area, cellId, range, created, updated, originalLat, originalLon);
            }
        }

        public CellDetailItem(RadioType radioType, double dLon, double dLat, int mcc, int mnc, long area, long cellId, long rangeMeters, long createdTimeSeconds, long updatedTimeSeconds, double dOrgLat, double dOrgLon) {
            super(CellType.CELL_DETAILS);
            Intrinsics.checkNotNullParameter(radioType, "radio");
            this.radio = radioType;
            this.lon = dLon;
            this.lat = dLat;
            this.mcc = mcc;
            this.mnc = mnc;
            this.area = area;
            this.cellId = cellId;
            this.rangeMeters = rangeMeters;
            this.createdTimeSeconds = createdTimeSeconds;
            this.updatedTimeSeconds = updatedTimeSeconds;
            this.originalLat = dOrgLat;
            this.originalLon = dOrgLon;
        }

        public final RadioType getRadio() {
            return this.radio;
        }

        public final double getLon() {
            return this.lon;
        }

        public final double getLat() {
            return this.lat;
        }

        public final int getMcc() {
            return this.mcc;
        }

        public final int getMnc() {
            return this.mnc;
        }

        public final long getArea() {
            return this.area;
        }

        public final long getCellId() {
            return this.cellId;
        }

        public final long getRangeMeters() {
            return this.rangeMeters;
        }

        public final long getCreatedTimeSeconds() {
            return this.createdTimeSeconds;
        }

        public final long getUpdatedTimeSeconds() {
            return this.updatedTimeSeconds;
        }

        public final double getOriginalLat() {
            return this.originalLat;
        }

        public final double getOriginalLon() {
            return this.originalLon;
        }

        @Override
        public LatLng getPosition() {
            // Always uses the primary lat/lon, never the orig_location pair.
            return new LatLng(this.lat, this.lon);
        }

        /**
         * Identity is the cell key radio, mcc, mnc, area and cellId, and hashCode hashes the same
         * five fields. Position, range and timestamps are ignored, so two records of one cell at
         * different coordinates are equal and collapse into one entry in a HashSet.
         */
        public boolean equals(Object obj) {
            if ((obj instanceof CellDetailItem) && this.radio == ((CellDetailItem) obj).radio) {
                CellDetailItem other = (CellDetailItem) obj;
                if (this.mcc == other.mcc && this.mnc == other.mnc && this.area == other.area && this.cellId == other.cellId) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            return (((((((this.radio.hashCode() * 31) + this.mcc) * 31) + this.mnc) * 31) + Long.hashCode(this.area)) * 31) + Long.hashCode(this.cellId);
        }

        public String toString() {
            return "CellDetailItem(radio=" + this.radio + ", lon=" + this.lon + ", lat=" + this.lat + ", mcc=" + this.mcc + ", mnc=" + this.mnc + ", area=" + this.area + ", cellId=" + this.cellId + ", rangeMeters=" + this.rangeMeters + ", createdTimeSeconds=" + this.createdTimeSeconds + ", updatedTimeSeconds=" + this.updatedTimeSeconds + ", originalLat=" + this.originalLat + ", originalLon=" + this.originalLon + ")";
        }
    }

    public static final class CellResponseFactory {

        private CellResponseFactory() {
        }

        /**
         * On success, the returned CellResponse has both type and a newly allocated item list set.
         * The list is empty for UNKNOWN or for an empty "values" array.
         */
        public final CellResponse parse(JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            CellType cellType = null;

            for (final CellType curType : CellType.values()) {
                // "type" is re-read on every pass. If it is missing or non-numeric, the first pass
                // throws JSONException. With type 0, the loop stops at CELL_COUNT.
                if (curType.getCode() == jsonObject.getInt("type")) {
                    cellType = curType;
                    break;
                }
            }

            if (cellType == null) {
                // Any code other than -1, 0 or 1 ends up here. sneakyThrow lets a plain checked
                // Exception leave a method that declares only JSONException, so a caller catching
                // JSONException alone will not catch it. The leading throw only tells the compiler
                // that this branch ends.
                throw sneakyThrow(new Exception("Unsupported data type!"));
            }

            List<CellItem> items = new ArrayList<>();

            // This is read before the switch, so even an UNKNOWN reply must carry a "values" array
            // or the parse fails.
            JSONArray jsonValues = jsonObject.getJSONArray("values");

            int length = jsonValues.length();

            switch (cellType) {
                case UNKNOWN:
                    break;
                case CELL_COUNT:
                    // A single malformed element throws out of parse, so no partial list is ever
                    // returned.
                    for (int i = 0; i < length; ++i) {
                        items.add(CellCountItem.factory.parse(jsonValues.getJSONObject(i)));
                    }
                    break;
                case CELL_DETAILS:
                    for (int i = 0; i < length; ++i) {
                        items.add(CellDetailItem.factory.parse(jsonValues.getJSONObject(i)));
                    }
                    break;
            }

            final CellResponse response = new CellResponse();
            response.type = cellType;
            response.items = items;

            return response;
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site. The cast is therefore unchecked
            // and erased, and the original Throwable is thrown unchanged.
            throw (T) thrown;
        }
    }

    /**
     * Until a setter runs, type defaults to UNKNOWN and items stays null.
     */
    private CellType type = CellType.UNKNOWN;
    private List items;

    public static final CellResponseFactory factory = new CellResponseFactory();

    public final CellType getType() {
        return this.type;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setType(CellType type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final void setItems(List list) {
        this.items = list;
    }
}
