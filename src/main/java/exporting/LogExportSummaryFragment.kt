package exporting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.files.FileUtils
import base.BaseFragment
import quanovex.biz.noservice.R
import quanovex.biz.noservice.log.export.LogExportConfig
import quanovex.biz.noservice.log.export.LogExportViewModel

/** Last wizard page: shows what the export will hold; its Next starts the export. */
class LogExportSummaryFragment : BaseFragment(R.layout.fragment_log_export_summary) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = view.findViewById<TextView>(R.id.text_export_summary)
        val viewModel = ViewModelProvider(requireActivity())[LogExportViewModel::class.java]
        // Tied to the view's lifecycle, so updates stop when the page's view is destroyed and
        // resume with a new view.
        viewModel.config.observe(viewLifecycleOwner) { config -> text.text = summary(config) }
    }

    private fun summary(config: LogExportConfig): String {
        // Indexed by the filter type's ordinal, so the array must list the ranges in the enum's
        // order.
        val ranges = resources.getStringArray(R.array.date_range_filters)
        // A group that is null is passed as null, which the format string prints as "null".
        return getString(
            R.string.log_export_summary,
            config.selectedSimSlots?.joinToString { getString(R.string.sim_slot_name, it!!.simNumber) },
            config.selectedEvents?.joinToString { getString(it!!.eventType.titleRes, getString(R.string.app_name)) },
            config.selectedDateRangeFilter?.let { ranges[it.type.ordinal] },
            config.formatTypes?.filter { it.isSelected }?.joinToString { getString(it.type.nameResId) },
            config.exportDirUri?.let { FileUtils.getDisplayName(requireContext(), it) }
        )
    }
}
