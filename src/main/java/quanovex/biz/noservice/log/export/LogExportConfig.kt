/*
 * Holds a log export setup (SIM slots, events, date range filters, formats and a target directory)
 * as lists of items that each carry an isSelected flag. It moves that setup through an Android
 * Parcel and through a JSON string kept in the default shared preferences. The selection setters
 * change flags in place on the stored lists, and the derived getters and isValid read those same
 * flags. The Parcel constructor must read fields in the order writeToParcel writes them. Because
 * JSON leaves out empty lists and empty uuid, a save and load turns those into null.
 */
package quanovex.biz.noservice.log.export

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.preference.PreferenceManager
import org.json.JSONArray
import org.json.JSONObject
import quanovex.biz.noservice.db.types.LogRecord.DateRangeFilter
import quanovex.biz.noservice.db.types.LogRecord.ExportEvent
import quanovex.biz.noservice.db.types.LogRecord.ExportFormat
import quanovex.biz.noservice.db.types.LogRecord.SimSlot

data class LogExportConfig(var uuid: String? = null,
        var simSlots: ArrayList<SimSlot>? = null,
        var events: ArrayList<ExportEvent>? = null,
        var dateRangeFilters: ArrayList<DateRangeFilter>? = null,
        var formatTypes: ArrayList<ExportFormat>? = null,
        var exportDirUri: Uri? = null) : android.os.Parcelable {
    /**
     * uuid is left out of equality and of hashCode, so two configs that differ only in uuid are
     * equal and hash alike.
     */
    override fun equals(other: Any?) = (this === other) || (other?.javaClass == javaClass && other is LogExportConfig &&
            simSlots == other.simSlots && events == other.events && dateRangeFilters == other.dateRangeFilters &&
            formatTypes == other.formatTypes && exportDirUri == other.exportDirUri)

    /**
     * Folds the same five fields as equals, in a fixed order with multiplier 31, with a null field
     * counting as 0; a field added to equals must be added here too, or equal configs could hash
     * differently.
     */
    override fun hashCode(): Int {
        var result = simSlots?.hashCode() ?: 0
        result = 31 * result + (events?.hashCode() ?: 0)
        result = 31 * result + (dateRangeFilters?.hashCode() ?: 0)
        result = 31 * result + (formatTypes?.hashCode() ?: 0)
        result = 31 * result + (exportDirUri?.hashCode() ?: 0)
        return result
    }

    /**
     * Mirrors writeToParcel field by field. Each list starts as a new ArrayList filled by
     * readList, so every list property of a config built from a Parcel is non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            ArrayList<SimSlot>().apply { parcel.readList(this, SimSlot::class.java.classLoader) },
            ArrayList<ExportEvent>().apply { parcel.readList(this, ExportEvent::class.java.classLoader) },
            ArrayList<DateRangeFilter>().apply { parcel.readList(this, DateRangeFilter::class.java.classLoader) },
            ArrayList<ExportFormat>().apply { parcel.readList(this, ExportFormat::class.java.classLoader) },
            parcel.readParcelable(Uri::class.java.classLoader))

    /**
     * Takes the first selected filter. selectDateRangeFilter keeps at most one selected, but lists
     * from JSON or a Parcel are not checked, so if several are selected the first one wins.
     */
    val selectedDateRangeFilter: DateRangeFilter?
        get() = dateRangeFilters?.firstOrNull { it.isSelected }

    /**
     * Null when events is null, and an empty list when nothing is selected.
     */
    val selectedEvents: kotlin.collections.List<ExportEvent?>?
        get() = events?.filter { it.isSelected }

    val selectedSimSlots: kotlin.collections.List<SimSlot?>?
        get() = simSlots?.filter { it.isSelected }

    private fun hasSelectedDateRangeFilter() = selectedDateRangeFilter != null

    /**
     * Works like a radio group: the filter whose type matches gets selected and all others are
     * cleared. For example, with types A, B and C and B selected, calling it with A and true
     * leaves only A selected, and calling it with A and false clears all three.
     */
    fun selectDateRangeFilter(dateRangeFilter: DateRangeFilter, selected: Boolean)
    {
        dateRangeFilters?.forEach {
            if (dateRangeFilter.type == it.type)
                it.isSelected = selected
            else
                it.isSelected = false
        }
    }

    /**
     * Formats act as independent checkboxes: every entry of the matching type is set, and the
     * others keep their state.
     */
    fun setFormatSelected(formatType: ExportFormat, selected: Boolean) {
        formatTypes?.forEach {
            if (it.type == formatType.type)
                it.isSelected = selected
        }
    }

    /**
     * Changes only the first slot whose simCardNumber equals simSlotId; with no match or a null
     * list, nothing happens.
     */
    fun setSimSlotSelected(simSlotId: Int, selected: Boolean) {
        simSlots?.firstOrNull { it.simCardNumber == simSlotId }?.isSelected = selected
    }

    /**
     * Matches by eventType and changes only the first hit; the given event object itself is not
     * stored.
     */
    fun setEventSelected(event: ExportEvent, selected: Boolean) {
        events?.firstOrNull { it.eventType == event.eventType }?.isSelected = selected
    }

    fun findDateRangeFilter(dateRangeFilterType: DateRangeFilter.Type): DateRangeFilter?
    {
        return dateRangeFilters?.firstOrNull { it.type == dateRangeFilterType }
    }

    /**
     * False for a null Uri and for one whose string form is empty.
     */
    fun hasExportDir() = exportDirUri?.toString()?.isNotEmpty() ?: false
    fun hasSelectedEvents() = events?.any { it.isSelected } ?: false
    fun hasSelectedFormats() = formatTypes?.any { it.isSelected } ?: false

    fun hasSelectedSimSlots() = simSlots?.any { it.isSelected } ?: false

    /**
     * SIM slot selection is not part of validity. uuid only has to be non-null, so an empty uuid
     * passes here even though toJson drops it.
     */
    val isValid  get() = hasSelectedEvents() && hasSelectedFormats() && hasExportDir() && hasSelectedDateRangeFilter() &&
                uuid != null

    /**
     * True when the slot list is null, empty or has exactly one entry.
     */
    fun hasSingleSimSlot() = (simSlots?.isEmpty() ?: true) || ((simSlots?.size ?: 0) == 1)

    /**
     * Stores the toJson string under CONFIG_PERSIST_TAG. apply() updates the in-memory preferences
     * at once and writes to disk in the background, so loadFromPreferences sees the new value
     * straight away.
     */
    fun saveToPreferences(context: Context) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            putString(CONFIG_PERSIST_TAG,  toJson())
            apply()
        }
    }

    /**
     * Named CREATOR so that the Parcelable machinery finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<LogExportConfig> {

        /**
         * Preferences key under which the config is saved.
         */
        private const val CONFIG_PERSIST_TAG = "com.sylevel.log.export.config.persist"
        override fun createFromParcel(parcel: Parcel): LogExportConfig {
            return LogExportConfig(parcel)
        }

        override fun newArray(size: Int): Array<LogExportConfig?> {
            return arrayOfNulls(size)
        }

        /**
         * Gets config from preferences.
         *
         * @param context the context
         * @return the config from preferences
         */
        fun loadFromPreferences(context: Context): LogExportConfig? {
            // Returns null when nothing was saved or after clearPreferences, because the default
            // passed is null.
            return fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(CONFIG_PERSIST_TAG, null))
        }

        /**
         * Creates a config from its JSON string.
         *
         * @param logExportConfigJson the JSON string
         * @return the config, or null if the string is null
         */
        fun fromJson(logExportConfigJson: String?) : LogExportConfig? {
            // Null input gives null; malformed text makes the JSONObject constructor below throw
            // JSONException, which is not caught.
            if (logExportConfigJson == null)
                return null

            val jsonExportConfig = JSONObject(logExportConfigJson)

            // Keys that are missing leave their field null, not empty.
            val logExportConfig = LogExportConfig()
            if (jsonExportConfig.has("uuid"))
                logExportConfig.uuid = jsonExportConfig.getString("uuid")

            // Each array element is read as a string and parsed by the item's own fromJson.
            // Entries for which that gives null are skipped, so the list can be shorter than the
            // array.
            if (jsonExportConfig.has("sim_slots")) {
                val simSlotsJson = jsonExportConfig.getJSONArray("sim_slots")
                logExportConfig.simSlots  = ArrayList(simSlotsJson.length())
                for (i in 0 until simSlotsJson.length()) {

                    SimSlot.fromJson(simSlotsJson.getString(i))?.apply {
                        logExportConfig.simSlots?.add(this)
                    }
                }
            }

            if (jsonExportConfig.has("events")) {
                val eventsJson = jsonExportConfig.getJSONArray("events")
                logExportConfig.events  = ArrayList()
                for (i in 0 until eventsJson.length()) {
                    ExportEvent.fromJson(eventsJson.getString(i))?.apply {
                        logExportConfig.events?.add(this)
                    }
                }
            }

            if (jsonExportConfig.has("date_range")) {
                val dateRangeJson = jsonExportConfig.getJSONArray("date_range")
                logExportConfig.dateRangeFilters  = ArrayList(dateRangeJson.length())
                for (i in 0 until dateRangeJson.length()) {
                    DateRangeFilter.fromJson(dateRangeJson.getString(i))?.apply {
                        logExportConfig.dateRangeFilters?.add(this)
                    }
                }
            }

            if (jsonExportConfig.has("formats")) {
                val formatsJson = jsonExportConfig.getJSONArray("formats")
                logExportConfig.formatTypes  = ArrayList()
                for (i in 0 until formatsJson.length()) {
                    ExportFormat.fromJson(formatsJson.getString(i))?.apply {
                        logExportConfig.formatTypes?.add(this)
                    }
                }
            }

            // Uri.parse does not check the string, so any stored text becomes a Uri.
            if (jsonExportConfig.has("export_dir"))
                logExportConfig.exportDirUri = Uri.parse(jsonExportConfig.getString("export_dir"))

            return logExportConfig
        }


        /**
         * Clear preferences.
         *
         * @param context the context
         */
        fun clearPreferences(context: Context) {
            with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
                remove(CONFIG_PERSIST_TAG)
                apply()
            }
        }
    }

    /**
     * Write order is the contract with the Parcel constructor; reorder both or neither.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeList(simSlots)
        parcel.writeList(events)
        parcel.writeList(dateRangeFilters)
        parcel.writeList(formatTypes)
        parcel.writeParcelable(exportDirUri, flags)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

        /**
         * To json string.
         *
         * @return the string
         */
        private fun toJson() : String {
            // Writes only non-empty fields, under the same keys fromJson reads; renaming a key
            // here without doing the same there loses that field on load.
            val jsonExportConfig = JSONObject()
            if (!uuid.isNullOrEmpty())
                jsonExportConfig.put("uuid", uuid)

            if (!simSlots.isNullOrEmpty()) {
                val jsonSimSlots = JSONArray()
                simSlots?.forEach { jsonSimSlots.put(it.toJson()) }
                jsonExportConfig.put("sim_slots", jsonSimSlots)
            }

            if (!events.isNullOrEmpty()) {
                val jsonEvents = JSONArray()
                events?.forEach { jsonEvents.put(it.toJson()) }
                jsonExportConfig.put("events", jsonEvents)
            }

            if (!dateRangeFilters.isNullOrEmpty()) {
                val jsonRanges = JSONArray()
                dateRangeFilters?.forEach { jsonRanges.put(it.toJson()) }
                jsonExportConfig.put("date_range", jsonRanges)
            }

            if (!formatTypes.isNullOrEmpty()) {
                val jsonFormats = JSONArray()
                formatTypes?.forEach { jsonFormats.put(it.toJson()) }
                jsonExportConfig.put("formats", jsonFormats)
            }
            // Stored as the Uri's string form and read back with Uri.parse.
            exportDirUri?.apply {
                jsonExportConfig.put("export_dir", this.toString())
            }


            return jsonExportConfig.toString()
        }

}
