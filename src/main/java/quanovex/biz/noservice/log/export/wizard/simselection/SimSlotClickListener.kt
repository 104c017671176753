/*
 * Click handler for a SIM row that flips the shared SimSlotState flag, mirrors it on the row's
 * check box, then passes the state to onChanged.
 */
package quanovex.biz.noservice.log.export.wizard.simselection

import android.view.View
import common.EventViewHolder as ExportViewHolder

internal class SimSlotClickListener(private val state: SimSelectionRecyclerAdapter.SimSlotState, private val holder: ExportViewHolder,
    private val onChanged: (SimSelectionRecyclerAdapter.SimSlotState) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        state.isChecked = !state.isChecked
        holder.checkBox.isChecked = state.isChecked
        onChanged(state)
    }
}
