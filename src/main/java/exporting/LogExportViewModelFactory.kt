package exporting

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import network.NetworkInfoProvider
import quanovex.biz.noservice.log.export.LogExportActivity
import quanovex.biz.noservice.log.export.LogExportViewModel
import storage.UriWriteChecker

/** Builds the export screen's view model with its network and storage checks. */
class LogExportViewModelFactory(
    private val application: Application,
    private val networkInfoProvider: NetworkInfoProvider,
    private val storageProvider: UriWriteChecker,
    activity: LogExportActivity
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a LogExportViewModel; asking for any other class fails
     * with a ClassCastException at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LogExportViewModel(application, networkInfoProvider, storageProvider) as T
}
