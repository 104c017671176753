package quanovex.biz.noservice.log.export.wizard.simselection

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import quanovex.biz.noservice.R
import quanovex.biz.noservice.log.export.LogExportViewModel

/**
 * First wizard page when the log holds more than one SIM: the SIM slots to export, all checked at
 * first; each change goes to the view model.
 */
class SimSelectionFragment : BaseFragment(R.layout.layout_log_state_filter) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity())[LogExportViewModel::class.java]
        view.findViewById<TextView>(R.id.txt_list_title).setText(R.string.log_export_select_sims)
        val adapter = SimSelectionRecyclerAdapter(requireContext())
        adapter.listener = { state ->
            if (state.isChecked) viewModel.onSimSlotSelected(state.simCardNumber)
            else viewModel.onSimSlotUnselected(state.simCardNumber)
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.ly_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        viewModel.config.observe(viewLifecycleOwner) { config ->
            val slots = config.simSlots
            if (adapter.itemCount == 0 && slots != null) {
                adapter.setItems(slots)
                adapter.notifyDataSetChanged()
                slots.filter { !it.isSelected }.forEach { viewModel.onSimSlotSelected(it.simCardNumber) }
            }
        }
    }
}
