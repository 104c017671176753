/*
 * Bound service that runs one ExportTask at a time and relays the task's events to a single
 * optional ExportCallback. Clients bind, get the service through LocalBinder, set a callback and
 * then call exportLog. The service passes itself as the task's ExportListener, so each event
 * reaches the callback if one is set and is dropped while it is null. cancelExport only sets the
 * task's cancel flag.
 */
package quanovex.biz.noservice.log.export.worker

import android.app.Service
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.IBinder
import library.common.utils.logging.Logger
import quanovex.biz.noservice.log.export.LogExportConfig
import quanovex.biz.noservice.log.export.LogExportFile
import java.lang.ref.WeakReference
import java.util.ArrayList

class LogExportService : Service(), ExportTask.ExportListener {

    private val binder = LocalBinder()

    private var exportTask: ExportTask? = null

    private var callback: ExportCallback? = null

    fun cancelExport() {
        exportTask?.setCancelled(true)
    }

    fun exportLog(logExportConfig: LogExportConfig) {
        // Before any export there is no task, which counts as FINISHED, so the first call starts;
        // while a task is PENDING or RUNNING, further calls return without queuing anything.
        if (getExportStatus() != AsyncTask.Status.FINISHED) { return }
        Logger.log("GSMSignalMonitor", "LogExportService:exportLog()")
        exportTask = ExportTask(WeakReference(this), logExportConfig, this)
        exportTask?.execute()
    }

    override fun onExportStarted() {
        callback?.onExportStarted()
    }

    override fun onExportCancelled() {
        callback?.onExportCancelled()
    }

    override fun onProgress(exportProgress: ExportTask.ExportProgress) {
        callback?.onProgress(exportProgress)
    }

    override fun onFilesExported(files: ArrayList<LogExportFile>) {
        callback?.onFilesExported(files)
    }

    fun getExportStatus(): AsyncTask.Status = exportTask?.status ?: AsyncTask.Status.FINISHED

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.log("GSMSignalMonitor", "LogExportService:onStartCommand()")
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY
    }

    /**
     * Holds one callback only: a new one replaces the old, and null stops the relaying.
     */
    fun setCallback(callback: ExportCallback?) {
        this.callback = callback
    }

    inner class LocalBinder : Binder() {
        val service: LogExportService get() = this@LogExportService
    }

    interface ExportCallback {

        fun onExportStarted()

        fun onExportCancelled()

        fun onProgress(exportProgress: ExportTask.ExportProgress)

        fun onFilesExported(files: ArrayList<LogExportFile>)
    }
}
