/*
 * Shows one checkable row per SIM slot record and reports which slots are still checked. setItems
 * builds a SimSlotState for each LogRecord.SimSlot, and each one starts checked. onBindViewHolder
 * draws a row from its state and attaches a SimSlotClickListener, which toggles that same state
 * object and forwards it to listener. saveState and restoreState carry the state list through a
 * Bundle as parcelables. getSelectedSimSlots reads the flags when the choice is needed.
 */
package quanovex.biz.noservice.log.export.wizard.simselection

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.noservice.R
import quanovex.biz.noservice.db.types.LogRecord
import common.EventViewHolder as ExportViewHolder
import app.core.TintUtils
import java.util.ArrayList

class SimSelectionRecyclerAdapter(private val context: Context) : RecyclerView.Adapter<ExportViewHolder>() {

    private val simSlotStates: ArrayList<SimSlotState> = arrayListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val resources = context.resources
    private val whiteColor = ContextCompat.getColor(context, android.R.color.white)
    var listener: ((SimSlotState) -> Unit)? = null

    /**
     * Walks the states in list order, so the result keeps display order and is empty when nothing
     * is checked; with three slots where only the second is checked, it returns a one-element
     * array holding that slot's simCardNumber.
     */
    fun getSelectedSimSlots(): IntArray {
        val simSlots = arrayListOf<Int>()
        for (slotState in simSlotStates) {
            if (slotState.isChecked) {
                simSlots.add(slotState.simCardNumber)
            }
        }
        return simSlots.toIntArray()
    }

    override fun onBindViewHolder(holder: ExportViewHolder, position: Int) {
        val simSlotState = simSlotStates[position]
        val simCardDrawable = ContextCompat.getDrawable(context, R.drawable.ic_sim_card40dp)!!
        TintUtils.tintDrawable(simCardDrawable, whiteColor).also {
            // Alpha 190 out of 255 leaves the white-tinted icon partly transparent.
            it.alpha = 190
            holder.iconView.setImageDrawable(it)
        }
        TintUtils.tintDrawable(holder.checkBox.checkMarkDrawable, whiteColor).also {
            holder.checkBox.checkMarkDrawable = it
        }
        holder.checkBox.text = resources.getString(R.string.activity_sim_info_title, simSlotState.simNumber)
        // Set on every bind because rows are recycled and would otherwise keep the check mark of
        // the slot they showed before.
        holder.checkBox.isChecked = simSlotState.isChecked
        // The count both selects the plural form and fills the format argument, so a count of 1
        // and a count of 5 get different wording.
        holder.labelView.text = resources.getQuantityString(R.plurals.fragment_log_export_sim_selection_records_count, simSlotState.recordsCount, simSlotState.recordsCount)
        // The click listener is replaced on each bind so a recycled row toggles the state at its
        // current position; listener is read at click time, so assigning it later still takes
        // effect.
        holder.itemView.setOnClickListener(SimSlotClickListener(simSlotState, holder) { listener?.invoke(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExportViewHolder {
        val view = inflater.inflate(R.layout.export_wizard_item, parent, false)
        return ExportViewHolder(view)
    }

    override fun getItemCount() = simSlotStates.size

    /**
     * Earlier check marks are discarded, and every new state starts checked.
     */
    fun setItems(items: ArrayList<LogRecord.SimSlot>) {
        simSlotStates.clear()
        for (logItem in items) {
            val simSlotState = SimSlotState(logItem.simCardNumber, logItem.recordsCount)
            simSlotStates.add(simSlotState)
        }
    }

    /**
     * A null bundle or a missing key leaves the current items as they are; otherwise the list is
     * replaced and every row is redrawn.
     */
    fun restoreState(state: Bundle?) {
        state ?: return
        state.getParcelableArrayList<SimSlotState>(KEY_SIM_SLOT_STATES)?.let {
            simSlotStates.clear()
            simSlotStates.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun saveState(state: Bundle) {
        state.putParcelableArrayList(KEY_SIM_SLOT_STATES, simSlotStates)
    }

    /**
     * Adds a checked flag to the parcelable SimSlot; the flag is written after the parent's fields
     * and read back after them, so both sides must keep that order.
     */
    class SimSlotState : LogRecord.SimSlot {

        companion object CREATOR : Parcelable.Creator<SimSlotState> {

            override fun createFromParcel(source: Parcel) = SimSlotState(source)

            override fun newArray(size: Int) = arrayOfNulls<SimSlotState>(size)
        }

        var isChecked: Boolean = true

        constructor(sim: Int, count: Int) : super(sim, count)

        /**
         * Reads the byte that follows the parent's fields; any value other than 1 gives an
         * unchecked slot.
         */
        constructor(source: Parcel) : super(source) {
            isChecked = source.readByte() == 1.toByte()
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.writeByte(if (isChecked) 1.toByte() else 0.toByte())
        }
    }

    private companion object {
        const val KEY_SIM_SLOT_STATES = "com.sylevel.recycler.data"
    }
}
