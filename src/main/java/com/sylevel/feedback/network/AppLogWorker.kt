/*
 * Runs as a WorkManager job that uploads pending app log entries as a single JSON POST and removes
 * them locally once the server accepts them. It reads up to 30 unsent entries from AppLogTable and
 * sends nothing unless a full batch of 30 is present. The job needs "appToken" and "packageName"
 * in its input data. When ResponseParser reports success, each sent id is marked and the sent rows
 * are deleted. Any exception is caught and the job still returns success, so WorkManager does not
 * retry, and the entries stay unsent for a later run.
 */
package com.sylevel.feedback.network

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.report.LogEntry
import app.storage.AppLogTable
import quanovex.biz.noservice.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class AppLogWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {}

    override fun doWork(): Result {
        // Logs are only uploaded once 30 entries are pending
        val logEntryList = AppLogTable.companion.getUnsentItems(context, 30L) as ArrayList<LogEntry>
        // With 29 entries pending, for example, the job returns success without touching the
        // network.
        if (logEntryList.size < 30) return Result.success()
        // These keys are checked only after the batch-size test, so a missing token causes failure
        // only when 30 entries are pending.
        val appToken = inputData.getString("appToken") ?: run {
            return Result.failure()
        }
        val pkgName = inputData.getString("packageName") ?: run {
            return Result.failure()
        }
        val jsonRoot = JSONObject()
        val jsonLogArray = JSONArray()
        val logIdList = ArrayList<Long>(logEntryList.size)
        logEntryList.forEach {
            jsonLogArray.put(it.toJson())
            logIdList.add(it.id)
        }
        // The body has the shape {"log":[...]}, with one element per entry from LogEntry.toJson.
        jsonRoot.put("log", jsonLogArray)
        var connection: HttpURLConnection? = null
        try {
            connection = URL(context.getString(R.string.app_log_url)).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; utf-8")
            connection.setRequestProperty("X-Application", appToken)
            connection.setRequestProperty("X-Package", pkgName)
            connection.doOutput = true
            // The read timeout is 60 000 ms, that is 60 seconds; the connect timeout is left at
            // its default.
            connection.readTimeout = 60000

            val body = jsonRoot.toString()
            // Kotlin's toByteArray encodes in UTF-8 by default, which matches the declared content
            // type.
            val out: ByteArray = body.toByteArray()
            connection.outputStream.run {
                write(out)
                close()
            }

            val response = StringBuilder()
            // Reading inputStream throws on an HTTP error status, which lands in the catch.
            // forEachLine strips line breaks, so multi-line responses are joined without
            // separators, and it closes the reader when done.
            BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).forEachLine {
                response.append(it)
            }
            val result = ResponseParser.parse(response.toString())
            if (result.isSuccess()) {
                // Ids are marked one at a time, and deleteSent then removes every row flagged as
                // sent.
                logIdList.forEach {
                    AppLogTable.companion.markSent(context, it)
                }
                AppLogTable.companion.deleteSent(context)
            }
        } catch (e:Exception){} finally {
            // The connection is released also when writing or reading throws.
            connection?.disconnect()
        }
        // This line is also reached after a failed upload.
        return Result.success()
    }
}
