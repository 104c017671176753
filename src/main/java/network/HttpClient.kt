/*
 * Performs one HTTP exchange per call and returns the outcome as a Result rather than throwing.
 * request checks connectivity and the URL, runs doRequest on the IO dispatcher and turns an
 * IOException into a failed Result. doRequest opens a connection instrumented for Firebase
 * Performance Monitoring, sets method, headers and timeouts, writes any body, then reads the
 * success body or the error text.
 */
package network

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class HttpClient(private val networkInfoProvider: NetworkInfoProvider) {
    /**
     * Stored as Long but applied as Int milliseconds: 10 s to connect, 60 s per read.
     */
    private var connectTimeoutMs = 10_000L
    private var readTimeoutMs = 60_000L

    suspend fun request(url: String, method: HttpMethod, headers: HashMap<String, String>, body: String?): Result<String> {
        // Connectivity is checked first, so an empty URL while offline fails as offline.
        if (!networkInfoProvider.isNetworkAvailable()) {
            return Result.failure(NetworkException.factory.createOffline())
        }

        if (url.isEmpty()) {
            return Result.failure(NetworkException.factory.create("Empty request url!", null))
        }

        try {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends as a
            // failed Result.
            return withContext(Dispatchers.IO) {
                doRequest(url, method, headers, body)
            }
        } catch (e: IOException) {
            return Result.failure(NetworkException.factory.create(e.localizedMessage ?: "Something went wrong!", e))
        }
    }

    companion object {

    }

    private fun doRequest(url: String, method: HttpMethod, headers: HashMap<String, String>, body: String?): Result<String> {
        val urlConnection = URL(url).openConnection()
        val instrumented = FirebasePerfUrlConnection.instrument(urlConnection)

        // A non-HTTP connection, such as one for a file: URL, fails here before any request is
        // sent.
        val connection = instrumented as? HttpURLConnection ?: return Result.failure(NetworkException.factory.create("Failed to get url connection!", null))
        connection.useCaches = false

        connection.requestMethod = method.name

        headers.forEach {
            connection.setRequestProperty(it.key, it.value)
        }


        if (method == HttpMethod.POST) {
            connection.doOutput = true
        }

        connection.connectTimeout = connectTimeoutMs.toInt()
        connection.readTimeout = readTimeoutMs.toInt()

        // The connection is disconnected however the exchange ends, also when a write or read throws.
        try {
            if(body != null) {
                val outputBytes = body.toByteArray(charset = Charsets.UTF_8)
                connection.outputStream.use { it.write(outputBytes) }
            }

            // Reading responseCode sends the request; only 200 counts as success, so 201 or 204 go
            // to the error paths.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val stream = connection.inputStream

                val bufferedReader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))

                val bodyBuilder = StringBuilder()
                // readText keeps the line breaks, so a body "a\nb" is returned as it is.
                bufferedReader.use { bodyBuilder.appendBody(it.readText()) }
                val res = bodyBuilder.toString()

                return Result.success(res)
            }

            // errorStream can be null when the server sent no error body, and then the status
            // message is used.
            if (connection.errorStream != null) {
                val stream = connection.errorStream

                val bufferedReader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))

                val errorBuilder = StringBuilder()
                bufferedReader.use { errorBuilder.appendError(it.readText()) }
                val error = errorBuilder.toString()

                return Result.failure(NetworkException(connection.responseCode, error, null))
            }

            return Result.failure(NetworkException(connection.responseCode, connection.responseMessage ?: "Something went wrong!", null))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Both helpers append the text unchanged, so each result equals what readText returned.
     */
    private fun StringBuilder.appendError(str: String) {
        append(str)
    }

    private fun StringBuilder.appendBody(str: String) {
        append(str)
    }
}
