package feedback.ui

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.report.FeedbackReport
import app.storage.FeedbackTable
import com.sylevel.feedback.network.ResponseParser
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData.Status
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanovex.biz.noservice.R

/**
 * Checks the form, stores the report in the feedback database, posts every unsent report to the
 * feedback server (R.string.feedback_url), marks the accepted ones sent and reports the outcome.
 */
class FeedbackViewModel(application: Application, private val state: SavedStateHandle) : AndroidViewModel(application) {

    /**
     * Restored from the saved state after process death; edits are kept only when saveState runs.
     */
    var contact: String? = state.get<String>(KEY_CONTACT)
    var message: String? = state.get<String>(KEY_MESSAGE)
    val contactError = MutableLiveData<String?>()
    val messageError = MutableLiveData<String?>()
    val progress = MutableLiveData<Boolean>()
    val status = MutableLiveData<FeedbackStatusViewData>()

    /**
     * Kept in the SavedStateHandle, so it survives recreation; it stays false after a failed send.
     */
    fun shouldFinish() = state.get<Boolean>(KEY_SENT) == true

    fun saveState() {
        state.set(KEY_CONTACT, contact)
        state.set(KEY_MESSAGE, message)
    }

    fun send(properties: FeedbackProperties, rating: Float?) {
        val app = getApplication<Application>()
        val email = contact.orEmpty().trim()
        val text = message.orEmpty().trim()
        // Both fields are checked before returning, so each shows its own error at the same time.
        contactError.value = if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) null else app.getString(R.string.feedback_contact_invalid)
        messageError.value = if (text.isEmpty()) app.getString(R.string.feedback_message_empty) else null
        if (contactError.value != null || messageError.value != null) return
        val report = createReport(app, email, text, rating)
        // Only set once the form is valid, and always cleared when the send finishes.
        progress.value = true
        viewModelScope.launch {
            // The report is stored first, so it is kept even if posting fails. sendUnsent then
            // posts it together with any earlier unsent ones.
            val sent = withContext(Dispatchers.IO) {
                FeedbackTable.companion.insertItem(app, report)
                sendUnsent(app, properties)
            }
            progress.value = false
            // sent is true only when every unsent report, older ones included, was accepted.
            if (sent) state.set(KEY_SENT, true)
            status.value = if (sent) FeedbackStatusViewData(Status.Success, app.getString(R.string.feedback_sent))
            else FeedbackStatusViewData(Status.Error, app.getString(R.string.feedback_not_sent))
        }
    }

    /** Returns true when the server accepted every unsent report. */
    private fun sendUnsent(context: Context, properties: FeedbackProperties): Boolean {
        var all = true
        for (report in FeedbackTable.companion.getUnsentItems(context)) {
            report as FeedbackReport
            // Any failure, network or parsing, counts as not accepted; that report stays unsent
            // and is tried again on the next send.
            val accepted = try {
                ResponseParser.parse(post(context, properties, report.toJson().toString())).isSuccess()
            } catch (e: Exception) {
                false
            }
            if (accepted) FeedbackTable.companion.markSent(context, report.id) else all = false
        }
        return all
    }

    private fun post(context: Context, properties: FeedbackProperties, body: String): String {
        val connection = URL(context.getString(R.string.feedback_url)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; utf-8")
            connection.setRequestProperty("X-Application", properties.appToken)
            connection.setRequestProperty("X-Package", context.packageName)
            connection.doOutput = true
            // 10 s to connect and 60 s to read the reply.
            connection.connectTimeout = 10000
            connection.readTimeout = 60000
            // Kotlin's toByteArray encodes as UTF-8, which matches the charset named in
            // Content-Type.
            connection.outputStream.use { it.write(body.toByteArray()) }
            // From status 400 on, the body is on errorStream; inputStream throws for those codes.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun createReport(context: Context, email: String, text: String, rating: Float?): FeedbackReport {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val metrics = context.resources.displayMetrics
        return FeedbackReport().apply {
            feedbackEmail = email
            feedbackText = text
            // A missing rating is sent as 0.
            feedbackRating = rating ?: 0f
            appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            appVersionName = packageInfo.versionName
            // longVersionCode exists only from API 28; older devices have just the int
            // versionCode.
            appVersionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            deviceModel = Build.MODEL
            deviceOs = "Android"
            deviceOsVersion = Build.VERSION.RELEASE
            deviceSdk = Build.VERSION.SDK_INT.toString()
            deviceDpi = metrics.densityDpi
            deviceScreenWidth = metrics.widthPixels
            deviceScreenHeight = metrics.heightPixels
            deviceLocale = Locale.getDefault().toString()
        }
    }

    private companion object {
        const val KEY_CONTACT = "contact"
        const val KEY_MESSAGE = "message"
        const val KEY_SENT = "sent"
    }
}
