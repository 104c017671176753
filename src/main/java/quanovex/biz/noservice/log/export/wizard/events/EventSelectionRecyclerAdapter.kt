/*
 * Backs a checkable list of log event types for the export wizard. setEvents builds one EventData
 * per type with a default checked state, and onBindViewHolder draws each row's icon, title and
 * check state. For four event types it also draws a count line from the constructor counts, and
 * checkedEvents reads the selection back. Row clicks flip isChecked on the stored EventData, so
 * the list, not the views, holds the selection. saveState and restoreState carry that list through
 * a Bundle as Parcelables, and restoreState redraws the rows after replacing it.
 */
package quanovex.biz.noservice.log.export.wizard.events

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.noservice.R
import quanovex.biz.noservice.db.types.LogRecord
import quanovex.biz.noservice.icons.IconResources
import quanovex.biz.noservice.log.export.views.ExportViewHolder
import quanovex.biz.noservice.utils.TintUtils

/**
 * The four counts are used only for the text line under SIGNAL_STRENGTH, NETWORK_TYPE,
 * CELL_LOCATION and DATA_CONNECTION rows; a count of zero or less picks the empty-case wording or
 * hides the line, as chosen in onBindViewHolder.
 */
internal class EventSelectionRecyclerAdapter constructor(private val context: Context, private val signalStrengthCount: Long, private val networkTypeCount: Long, private val cellLocationCount: Long, private val dataConnectionCount: Long) : RecyclerView.Adapter<ExportViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val resources: Resources = context.resources
    private val tintColor: Int = ContextCompat.getColor(context, android.R.color.white)
    /**
     * Ordered row data: position n in the RecyclerView is eventInfoArray[n], and it is the only
     * place that records which events are checked.
     */
    private val eventInfoArray: ArrayList<EventData> = ArrayList()

    /**
     * isChecked is var because the row click listener toggles it in place, and that change is what
     * saveState and checkedEvents later read.
     */
    internal data class EventData constructor(val event: LogRecord.EventType, var isChecked: Boolean) : Parcelable {

        // Reads the fields in the same order writeToParcel writes them. The event is stored as its
        // enum ordinal, so reordering LogRecord.EventType would restore a saved row as a different
        // type; any byte other than 0 counts as checked.
        constructor(parcel: Parcel) : this(
                LogRecord.EventType.values()[parcel.readInt()],
                parcel.readByte() != 0.toByte()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(event.ordinal)
            parcel.writeByte(if (isChecked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EventData> {
            override fun createFromParcel(parcel: Parcel): EventData {
                return EventData(parcel)
            }

            override fun newArray(size: Int): Array<EventData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getItemCount(): Int {
        return eventInfoArray.size
    }

    override fun onBindViewHolder(holder: ExportViewHolder, position: Int) {
        val itemData = eventInfoArray[position]

        val eventType = itemData.event

        /*
        * set icon
        * */
        //these events use special icon ids instead of their own
        val imageResId: Int
        // WEB_EVENTS and PREMIUM_EVENTS pass fixed ids to IconResources.getResource instead of
        // their own iconId; every other type uses its iconId.
        when (eventType) {
            LogRecord.EventType.WEB_EVENTS ->
                imageResId = 999
            LogRecord.EventType.PREMIUM_EVENTS ->
                imageResId = 1000
            else -> imageResId = itemData.event.iconId
        }

        val iconResources = IconResources.getResource(imageResId)
        var iconDrawable = ContextCompat.getDrawable(context, iconResources)

        // When no drawable is found, the icon view is not touched for this row.
        if (iconDrawable != null) {
            iconDrawable = TintUtils.tint(iconDrawable, tintColor)
            iconDrawable.alpha = 190
            holder.icon.setImageDrawable(iconDrawable)
        }

        /*
        * Set the "extra" text field
        * */
        var visible = true
        // Only the four types counted in the constructor get a text line; every other type has it
        // hidden at the end of this block.
        when (itemData.event) {
            LogRecord.EventType.SIGNAL_STRENGTH, LogRecord.EventType.NETWORK_TYPE, LogRecord.EventType.CELL_LOCATION, LogRecord.EventType.DATA_CONNECTION -> visible = true
            else -> visible = false
        }

        if (visible) {
            holder.text.visibility = View.VISIBLE
            //let us first display this for pre-kitkats
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //for pre kitkats we'll set an integer representation of the count
                when (itemData.event) {
                    // Below KitKat the line shows the count through the pre_kitkat string, or is
                    // hidden when the count is zero or less. For example, signalStrengthCount 12
                    // shows the formatted 12, while signalStrengthCount 0 sets the line to GONE.
                    LogRecord.EventType.SIGNAL_STRENGTH -> if (signalStrengthCount <= 0) {
                        holder.text.visibility = View.GONE
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_misc_events_count_pre_kitkat, signalStrengthCount)
                    }
                    LogRecord.EventType.NETWORK_TYPE -> if (networkTypeCount <= 0) {
                        holder.text.visibility = View.GONE
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_misc_events_count_pre_kitkat, networkTypeCount)
                    }
                    LogRecord.EventType.CELL_LOCATION -> if (cellLocationCount <= 0) {
                        holder.text.visibility = View.GONE
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_misc_events_count_pre_kitkat, cellLocationCount)
                    }
                    LogRecord.EventType.DATA_CONNECTION -> if (dataConnectionCount <= 0) {
                        holder.text.visibility = View.GONE
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_misc_events_count_pre_kitkat, dataConnectionCount)
                    }
                    else -> holder.text.visibility = View.GONE
                }
            } else {
                //post kitkats we have proper string replacements
                when (itemData.event) {
                    // From KitKat on, these four types keep the line visible: a count of zero or
                    // less shows the no-events string, otherwise the count string, both from the
                    // not-included-in-PDF strings.
                    LogRecord.EventType.SIGNAL_STRENGTH -> if (signalStrengthCount <= 0) {
                        holder.text.text = resources.getString(R.string.fragment_log_export_no_events_not_included_in_pdf)
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_event_count_not_included_pdf, signalStrengthCount)
                    }
                    LogRecord.EventType.NETWORK_TYPE -> if (networkTypeCount <= 0) {
                        holder.text.text = resources.getString(R.string.fragment_log_export_no_events_not_included_in_pdf)
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_event_count_not_included_pdf, networkTypeCount)
                    }
                    LogRecord.EventType.CELL_LOCATION -> if (cellLocationCount <= 0) {
                        holder.text.text = resources.getString(R.string.fragment_log_export_no_events_not_included_in_pdf)
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_event_count_not_included_pdf, cellLocationCount)
                    }
                    LogRecord.EventType.DATA_CONNECTION -> if (dataConnectionCount <= 0) {
                        holder.text.text = resources.getString(R.string.fragment_log_export_no_events_not_included_in_pdf)
                    } else {
                        holder.text.text = resources.getString(R.string.fragment_log_export_event_count_not_included_pdf, dataConnectionCount)
                    }
                    else -> holder.text.visibility = View.GONE
                }
            }
        } else {
            holder.text.visibility = View.GONE
        }

        /*
        * Set the title
        * */
        //let's first tint the check mark
        holder.checkBox.checkMarkDrawable = TintUtils.tint(holder.checkBox.checkMarkDrawable!!
                , tintColor)
        //set the text
        holder.checkBox.text = resources.getString(itemData.event.titleResId)

        //set the isChecked state
        holder.checkBox.isChecked = itemData.isChecked

        // The lambda captures this row's EventData, so each click flips the stored state and
        // mirrors it to the checkbox; a later rebind replaces the listener with one for the new
        // item.
        holder.itemView.setOnClickListener { v ->
            itemData.isChecked = !itemData.isChecked
            holder.checkBox.isChecked = itemData.isChecked
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExportViewHolder {
        //inflate the view and return the viewholder
        val itemView = inflater.inflate(R.layout.export_wizard_item, parent, false)
        return ExportViewHolder(itemView)
    }

    /**
     * A null Bundle or a missing list leaves the current items as they are. Otherwise the saved
     * list replaces them, checked states included, and all rows are redrawn.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val data: ArrayList<EventData>? = savedInstanceState.getParcelableArrayList("com.sylevel.recycler.data")

            if (data != null) {
                eventInfoArray.clear()
                eventInfoArray.addAll(data)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Stores the live list under the same key that restoreState reads; each EventData goes through
     * writeToParcel.
     */
    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList("com.sylevel.recycler.data", eventInfoArray)
    }

    /**
     * Rebuilds the list in the given order: the four counted types start unchecked and every other
     * type starts checked. For example, [SIGNAL_STRENGTH, WEB_EVENTS] gives an unchecked row then
     * a checked row, so checkedEvents returns [WEB_EVENTS]. It does not call notifyDataSetChanged,
     * so rows already on screen stay as bound until the adapter is notified.
     */
    fun setEvents(items: ArrayList<LogRecord.EventType>) {
        eventInfoArray.clear()
        for (event in items) {
            //check the checked state
            val checked: Boolean
            when (event) {
                LogRecord.EventType.SIGNAL_STRENGTH, LogRecord.EventType.NETWORK_TYPE, LogRecord.EventType.CELL_LOCATION, LogRecord.EventType.DATA_CONNECTION -> checked = false
                else -> checked = true
            }
            //create the data and add it
            val eventData = EventData(event, checked)
            eventInfoArray.add(eventData)
        }
    }

    /**
     * Builds a new list on each read and keeps list order; an empty adapter or no checked rows
     * yields an empty list.
     */
    val checkedEvents: List<LogRecord.EventType>
        get() {
            val result = ArrayList<LogRecord.EventType>()
            for (eventData in eventInfoArray) {
                if (eventData.isChecked) {
                    result.add(eventData.event)
                }
            }
            return result
        }
}
