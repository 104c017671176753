/*
 * Backs the export wizard's checkable list of export formats, one ExportItemViewData per
 * LogRecord.ExportFormat. setItems fills the list with every format checked, and onBindViewHolder
 * shows each format's icon, title, description and check state. Row clicks flip isChecked on the
 * stored item. selectedFormats reads the choices back, while saveState and restoreState keep them
 * across a Bundle.
 */
package quanovex.biz.noservice.log.export.wizard.format

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.noservice.R
import quanovex.biz.noservice.db.types.LogRecord
import quanovex.biz.noservice.log.export.views.ExportViewHolder
import quanovex.biz.noservice.utils.TintUtils

internal class FormatSelectionRecyclerAdapter constructor(private val context: Context) : RecyclerView.Adapter<ExportViewHolder>() {
    private val exportFormatsViewDataArray: ArrayList<ExportItemViewData> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val resources: Resources = context.resources
    private val tintColor: Int = ContextCompat.getColor(context, android.R.color.white)

    /**
     * isChecked is mutable because the row click listener toggles it in place. The format is
     * parceled as its enum ordinal and the flag as one byte, read back in the same order, so
     * reordering LogRecord.ExportFormat changes what a saved item restores to.
     */
    internal data class ExportItemViewData constructor(val exportFormat: LogRecord.ExportFormat, var isChecked: Boolean) : Parcelable {
        constructor(parcel: Parcel) : this(
                LogRecord.ExportFormat.values()[parcel.readInt()],
                parcel.readByte() != 0.toByte()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(exportFormat.ordinal)
            parcel.writeByte(if (isChecked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ExportItemViewData> {
            override fun createFromParcel(parcel: Parcel): ExportItemViewData {
                return ExportItemViewData(parcel)
            }

            override fun newArray(size: Int): Array<ExportItemViewData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getItemCount(): Int {
        return exportFormatsViewDataArray.size
    }

    override fun onBindViewHolder(holder: ExportViewHolder, position: Int) {
        val itemData = exportFormatsViewDataArray[position]
        //first tint the check mark
        holder.checkBox.checkMarkDrawable = TintUtils.tint(holder.checkBox.checkMarkDrawable!!
                , tintColor)
        //set the text
        holder.checkBox.text = resources.getString(itemData.exportFormat.titleResId)

        //set the isChecked state
        holder.checkBox.isChecked = itemData.isChecked

        //set the icon
        var iconDrawable = ContextCompat.getDrawable(context, itemData.exportFormat.drawableResId)
        // The drawable is tinted with the white tintColor and given alpha 190 on the 0 to 255
        // drawable scale before it is shown.
        iconDrawable = TintUtils.tint(iconDrawable!!, tintColor)
        iconDrawable.alpha = 190
        holder.icon.setImageDrawable(iconDrawable)

        //set the description
        holder.text.text = resources.getString(itemData.exportFormat.descriptionResId)

        //also, add on click listeners
        holder.itemView.setOnClickListener { itemData.isChecked = !itemData.isChecked;holder.checkBox.isChecked = itemData.isChecked }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExportViewHolder {
        //inflate the view and return the viewholder
        val itemView = inflater.inflate(R.layout.export_wizard_item, parent, false)
        return ExportViewHolder(itemView)
    }

    /**
     * Replaces the items and redraws only when a saved list is found under the key saveState uses;
     * a null Bundle or a missing key keeps the current items.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val data: ArrayList<ExportItemViewData>? = savedInstanceState.getParcelableArrayList("com.sylevel.recycler.data")

            if (data != null) {
                exportFormatsViewDataArray.clear()
                exportFormatsViewDataArray.addAll(data)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Writes the live list, so the current checked states are what a later restoreState brings
     * back.
     */
    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList("com.sylevel.recycler.data", exportFormatsViewDataArray)
    }

    /**
     * Every format starts checked, in the given order. No notifyDataSetChanged is made here, so
     * rows already shown update only when the adapter is next notified.
     */
    fun setItems(items: List<LogRecord.ExportFormat>) {
        exportFormatsViewDataArray.clear()
        for (exportFormat in items) {
            exportFormatsViewDataArray.add(ExportItemViewData(exportFormat, true))
        }
    }

    /**
     * Builds a new list on each read, in item order; unchecking every row yields an empty list.
     * For example, items [A, B] with B's row clicked once give [A].
     */
    val selectedFormats: ArrayList<LogRecord.ExportFormat>
        get() {
            val result = ArrayList<LogRecord.ExportFormat>()
            for (exportItem in exportFormatsViewDataArray) {
                if (exportItem.isChecked) {
                    result.add(exportItem.exportFormat)
                }
            }
            return result
        }
}
