/*
 * Immutable value holder for one cell's fields, already rendered as strings for display. The two
 * timestamps stay as raw long second counts, and the radio type is kept both as the enum and as a
 * separate name string. The constructor rejects null for every reference argument, so every getter
 * returns non-null. equals, hashCode and toString each cover all eleven fields.
 */
package app.cell;

import app.cell.CellResponse.CellDetailItem.RadioType;
import kotlin.jvm.internal.Intrinsics;

public final class CellDetailsViewData {
    private final long createdAtSeconds;
    private final String lat;
    private final String lon;
    private final String mnc;
    private final String cellId;
    private final String radioTypeName;
    private final String mcc;
    private final String lac;
    /**
     * Stored independently of radioTypeName: the constructor does not check that the name matches
     * the enum, and equals compares the two as separate fields.
     */
    private final RadioType radioType;
    /**
     * Unlike every other value here, both timestamps are kept as unformatted whole-second longs,
     * so any formatting happens outside this class.
     */
    private final long updatedAtSeconds;
    private final String range;

    /**
     * The argument order differs from the field declaration order. The lat/lon and mcc/mnc pairs
     * are same-typed Strings, so passing them swapped compiles without any error.
     */
    public CellDetailsViewData(RadioType radioType, String mcc, String mnc, String lac, String cellId, String radioTypeName, String lat, String lon, String range, long createdAtSeconds, long updatedAtSeconds) {
        // Each check runs before any field is assigned, so a null argument fails the whole
        // construction and no partly filled object escapes.
        Intrinsics.checkNotNullParameter(radioType, "radioType");
        Intrinsics.checkNotNullParameter(mcc, "mcc");
        Intrinsics.checkNotNullParameter(mnc, "mnc");
        Intrinsics.checkNotNullParameter(lac, "lac");
        Intrinsics.checkNotNullParameter(cellId, "cellId");
        Intrinsics.checkNotNullParameter(radioTypeName, "radioTypeName");
        Intrinsics.checkNotNullParameter(lat, "lat");
        Intrinsics.checkNotNullParameter(lon, "lon");
        Intrinsics.checkNotNullParameter(range, "range");
        this.radioType = radioType;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.radioTypeName = radioTypeName;
        this.lat = lat;
        this.lon = lon;
        this.range = range;
        this.createdAtSeconds = createdAtSeconds;
        this.updatedAtSeconds = updatedAtSeconds;
    }

    public final String getCellId() {
        return this.cellId;
    }

    public final long getCreatedAtSeconds() {
        return this.createdAtSeconds;
    }

    public final String getLac() {
        return this.lac;
    }

    public final String getLat() {
        return this.lat;
    }

    public final String getLon() {
        return this.lon;
    }

    public final String getMcc() {
        return this.mcc;
    }

    public final String getMnc() {
        return this.mnc;
    }

    public final RadioType getRadioType() {
        return this.radioType;
    }

    public final String getRadioTypeName() {
        return this.radioTypeName;
    }

    public final String getRange() {
        return this.range;
    }

    public final long getUpdatedAtSeconds() {
        return this.updatedAtSeconds;
    }

    /**
     * The enum is compared by identity, strings by content through Intrinsics.areEqual, and the
     * longs by value. The first mismatch returns false, and the cheap enum check comes first.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CellDetailsViewData)) {
            return false;
        }
        CellDetailsViewData v = (CellDetailsViewData) other;
        if (this.radioType != v.radioType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mcc, v.mcc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mnc, v.mnc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lac, v.lac)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cellId, v.cellId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.radioTypeName, v.radioTypeName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lat, v.lat)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lon, v.lon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.range, v.range)) {
            return false;
        }
        if (this.createdAtSeconds != v.createdAtSeconds) {
            return false;
        }
        return this.updatedAtSeconds == v.updatedAtSeconds;
    }

    public int hashCode() {
        // This is a 31-multiplier fold in the same field order as equals, so equal objects always
        // hash alike. Every field is non-null after construction, so no null guard is needed.
        return (((((((((((((((((((this.radioType.hashCode() * 31) + this.mcc.hashCode()) * 31) + this.mnc.hashCode()) * 31) + this.lac.hashCode()) * 31) + this.cellId.hashCode()) * 31) + this.radioTypeName.hashCode()) * 31) + this.lat.hashCode()) * 31) + this.lon.hashCode()) * 31) + this.range.hashCode()) * 31) + Long.hashCode(this.createdAtSeconds)) * 31) + Long.hashCode(this.updatedAtSeconds);
    }

    public String toString() {
        // Fields appear in constructor parameter order, not declaration order.
        return "CellDetailsViewData(radioType=" + this.radioType + ", mcc=" + this.mcc + ", mnc=" + this.mnc + ", lac=" + this.lac + ", cellId=" + this.cellId + ", radioTypeName=" + this.radioTypeName + ", lat=" + this.lat + ", lon=" + this.lon + ", range=" + this.range + ", createdAtSeconds=" + this.createdAtSeconds + ", updatedAtSeconds=" + this.updatedAtSeconds + ")";
    }
}
