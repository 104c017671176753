package app.cell

import network.HttpClient
import network.HttpMethod
import network.NetworkException
import network.NetworkInfoProvider
import org.json.JSONException
import org.json.JSONObject

/**
 * Both request methods fail until setBaseUrl has supplied a non-empty base URL.
 */
class CellLocationRepositoryImpl(
    networkInfoProvider: NetworkInfoProvider,
    private val headerXApplication: String,
    private val headerXPackage: String
) : CellRepository {
    private var baseUrl: String? = null

    private val httpClient = HttpClient(networkInfoProvider)

    /**
     * This is the only place the base URL is set, and each call replaces the previous value.
     */
    override fun setBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    /**
     * Fetches cell details from the server.
     *
     * @param mcc Mobile Country Code.
     * @param mnc Mobile Network Code.
     * @param lac Location Area Code.
     * @param cid Cell ID.
     * @return The response from the server as a `Result<CellResponse>`.
     */
    override suspend fun fetchCellDetails(
        mcc: Long,
        mnc: Long,
        lac: Long,
        cid: Long
    ): Result<CellResponse> {
        // A null or empty base URL fails immediately, without any network request.
        if (baseUrl.isNullOrEmpty()) {
            return Result.failure(Exception("No base url set!"))
        }

        val url = "$baseUrl/api/v1/locate_cell"

        // The server expects the identifiers nested under "query".
        val queryData = JSONObject().apply {
            put("mcc", mcc)
            put("mnc", mnc)
            put("lac", lac)
            put("cid", cid)
        }

        val requestData = JSONObject().apply {
            put("query", queryData)
        }

        val headers = hashMapOf(
            "Content-Type" to "application/json; utf-8",
            "X-Application" to headerXApplication,
            "X-Package" to headerXPackage
        )

        // Call POST request
        val response = httpClient.request(
            url = url,
            method = HttpMethod.POST,
            headers = headers,
            body = requestData.toString()
        )

        // A transport success is still a failure when the JSON body carries a status other than
        // 200.
        return if (response.isSuccess) {
            response.getOrNull()?.let {
                try {
                    val rootResponse = JSONObject(it)
                    // The "data" object is read before the status is checked, so a non-JSON body or
                    // one without "data", even for an error status, ends in the JSONException caught
                    // below.
                    val cellResponsePayload = rootResponse.getJSONObject("data")
                    val statusCode = rootResponse.getInt("status")
                    if (statusCode != 200) {
                        // For non-200 statuses, the error code and message come from data.error and
                        // are wrapped in a NetworkException. The view model treats code -1000 as a
                        // network error.
                        val errorObject = cellResponsePayload.getJSONObject("error")
                        Result.failure(
                            NetworkException(
                                errorObject.getInt("code"),
                                errorObject.getString("message"),
                                null
                            )
                        )
                    } else {
                        Result.success(CellResponse.factory.parse(cellResponsePayload))
                    }
                } catch (e: JSONException) {
                    Result.failure(e)
                }
            } ?: Result.failure(Exception("Got response with no data!"))
        } else {
            // A transport failure without an attached exception gets a generic one, so the
            // returned Result always carries an exception.
            Result.failure(response.exceptionOrNull() ?: Exception("Something went wrong!"))
        }
    }

    /**
     * Fetches nearby cells from the server based on the provided bounding box and zoom level.
     *
     * @param left The left boundary of the bounding box.
     * @param bottom The bottom boundary of the bounding box.
     * @param right The right boundary of the bounding box.
     * @param top The top boundary of the bounding box.
     * @param zoom The zoom level.
     * @return The response from the server as a `Result<CellResponse>`.
     */
    override suspend fun fetchNearbyCells(
        left: Double,
        bottom: Double,
        right: Double,
        top: Double,
        zoom: Int
    ): Result<CellResponse> {
        if (baseUrl.isNullOrEmpty()) {
            return Result.failure(Exception("No base url set!"))
        }

        val url = "$baseUrl/api/v1/cells"

        // The bounding box and zoom are nested under "bbox" in the request body.
        val bboxData = JSONObject().apply {
            put("left", left)
            put("bottom", bottom)
            put("right", right)
            put("top", top)
            put("zoom", zoom)
        }

        val requestData = JSONObject().apply {
            put("bbox", bboxData)
        }

        val headers = hashMapOf(
            "Content-Type" to "application/json; utf-8",
            "X-Application" to headerXApplication,
            "X-Package" to headerXPackage
        )

        // Call POST request
        val response = httpClient.request(
            url = url,
            method = HttpMethod.POST,
            headers = headers,
            body = requestData.toString()
        )

        return if (response.isSuccess) {
            response.getOrNull()?.let {
                try {
                    val rootResponse = JSONObject(it)
                    // As in fetchCellDetails, a non-JSON body or a missing "data" object ends in the
                    // JSONException caught below, before the status is checked.
                    val cellResponsePayload = rootResponse.getJSONObject("data")

                    val statusCode = rootResponse.getInt("status")
                    // A non-200 status in the body becomes a NetworkException carrying the server's
                    // error code.
                    if (statusCode != 200) {
                        val errorObject = cellResponsePayload.getJSONObject("error")
                        Result.failure(
                            NetworkException(
                                errorObject.getInt("code"),
                                errorObject.getString("message"),
                                null
                            )
                        )
                    } else {
                        Result.success(CellResponse.factory.parse(cellResponsePayload))
                    }
                } catch (e: JSONException) {
                    Result.failure(e)
                }
            } ?: Result.failure(Exception("Got response with no data!"))
        } else {
            Result.failure(response.exceptionOrNull() ?: Exception("Something went wrong!"))
        }
    }

    companion object
}
