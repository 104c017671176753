package exporting

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.logexport.ui.LogFilterFragment
import app.logexport.ui3.LogExportFragment
import app.ui.export.ExportLogFragment
import quanovex.biz.noservice.log.export.wizard.simselection.SimSelectionFragment

/**
 * The export wizard's pages in the order the view model counts them: with 5 steps the SIM page
 * comes first, then events, date range, formats and folder, and the summary whose Next exports.
 */
class LogExportPagerAdapter(fragmentManager: FragmentManager, private val count: Int) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = count

    /**
     * Shifts positions so the last page is always the summary. With count 4 the SIM page is
     * dropped, so position 0 shows ExportLogFragment and position 3 the summary.
     */
    override fun getItem(position: Int): Fragment = when (position + 5 - count) {
        0 -> SimSelectionFragment()
        1 -> ExportLogFragment()
        2 -> LogFilterFragment.factory.newInstance()
        3 -> LogExportFragment()
        else -> LogExportSummaryFragment()
    }
}
