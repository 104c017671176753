/*
 * Drives a cell map screen. It decides when a camera move justifies fetching nearby cells, asks
 * the repository for them, and publishes the results through LiveData: loading state, errors, the
 * cell list, the selected cell and the formatted cell details. shouldFetchNewData keeps
 * lastCenter, lastZoom and lastFetchTime from one call to the next, and fetchCellsForBoundingBox
 * also writes lastCenter. A read-only MCC/MNC SQLite database, opened in init when a path is
 * given, supplies country and operator names to buildCellDetail. onCleared closes it.
 */
package app.cellmap

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cell.CellDetailsViewData
import app.cell.CellRepository
import app.cell.CellResponse
import app.cell.CellResponse.CellDetailItem
import app.core.Logger
import app.log.MccMncDao
import common.Resource
import model.MccMncRecord
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.launch
import network.NetworkException
import quanovex.biz.noservice.R
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow

class CellMapViewModel(
    private val dbPath: String?,
    private val apiLevel: Int,
    private val cellLocationRepository: CellRepository
) : ViewModel() {

    /**
     * Null means no center has been recorded yet, so the first throttled call always counts as a
     * move.
     */
    private var lastCenter: LatLng? = null
    /**
     * -1 means no zoom has been recorded yet, and the zoom comparison in shouldFetchNewData is
     * skipped while it holds.
     */
    private var lastZoom: Float = -1f
    /**
     * Milliseconds from System.currentTimeMillis; the starting value of 0 lets the first call pass
     * the one-second throttle.
     */
    private var lastFetchTime = 0L
    /**
     * Both the database and mccMncDao stay null when dbPath is null or opening fails;
     * buildCellDetail then skips the lookup.
     */
    private var database: SQLiteDatabase? = null
    private var mccMncDao: MccMncDao? = null
    var selectedCell: CellDetailItem? = null
        private set

    private val _loadingData = MutableLiveData<Resource<Boolean>>()
    val loadingData: LiveData<Resource<Boolean>> get() = _loadingData

    private val _errorData = MutableLiveData<Resource<Pair<Any, Any>>>()
    val errorData: LiveData<Resource<Pair<Any, Any>>> get() = _errorData

    private val _cellsData = MutableLiveData<CellResponse>()
    val cellsData: LiveData<CellResponse> get() = _cellsData

    private val _selectedCellData = MutableLiveData<Resource<CellDetailItem>>()
    val selectedCellData: LiveData<Resource<CellDetailItem>> get() = _selectedCellData

    private val _cellDetailData = MutableLiveData<CellDetailsViewData>()
    val cellDetailData: LiveData<CellDetailsViewData> get() = _cellDetailData

    /**
     * An SQLiteException while opening leaves the lookup disabled instead of failing construction
     * of the ViewModel.
     */
    init {
        try {
            if (dbPath != null) {
                database =
                    SQLiteDatabase.openDatabase("$dbPath/mcc_mnc.db", null, SQLiteDatabase.OPEN_READONLY)
                val db = database
                if (db != null) {
                    mccMncDao = MccMncDao(db)
                }
            }
        } catch (e: SQLiteException) {
            // Continue without the MCC/MNC lookup
        }
    }

    /**
     * mccMncDao wraps this same database, so it must not be queried after this close.
     */
    override fun onCleared() {
        database?.close()
    }

    private fun buildNoDataMessage(): Pair<Any, Any> {
        return Pair(
            xyz.tynn.astring.AString(R.string.cell_no_data_title),
            xyz.tynn.astring.AString(R.string.share_error_no_data)
        )
    }

    private fun buildNetworkErrorMessage(): Pair<Any, Any> {
        return Pair(
            xyz.tynn.astring.AString(R.string.cell_network_error_title),
            xyz.tynn.astring.AString(R.string.cell_network_error_msg)
        )
    }

    /**
     * Returns 0 when either point is missing. In shouldFetchNewData a null lastCenter already
     * counts as a move, so this 0 never decides a fetch.
     */
    private fun distanceMeters(a: LatLng?, b: LatLng?): Float {
        if (a == null || b == null) {
            return 0f
        }
        val results = FloatArray(1)
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results)
        return results[0]
    }

    private fun thresholdForZoom(zoom: Float): Float {
        // Threshold in meters: 200 m at zoom 15, doubling per zoom level out, at least 10 m
        Logger.debug("Zoom: $zoom")
        val maxMetricDistPerScreenPerZoom = 2.0.pow((15 - zoom).toDouble()).toFloat() * 200f
        val immediateThreshold = maxMetricDistPerScreenPerZoom.coerceAtLeast(10f)
        Logger.debug("Threshold: $immediateThreshold")
        return immediateThreshold
    }

    /**
     * Calls less than 1000 ms after the last call that passed the throttle return false without
     * touching lastCenter or lastZoom. A call that passes resets lastFetchTime even when it ends
     * up returning false.
     */
    private fun shouldFetchNewData(newCenter: LatLng, newZoom: Float): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val elapsedMillis = (currentTimeMillis - lastFetchTime)
        if (elapsedMillis < 1000) {
            return false
        }
        lastFetchTime = currentTimeMillis
        val distanceToLast = distanceMeters(lastCenter, newCenter)
        Logger.debug("shouldFetchNewData(): $distanceToLast")
        // Calculate the viewport size based on zoom level
        val viewportSize = thresholdForZoom(newZoom)

        // Check if the user has moved significantly
        val moved = lastCenter == null || distanceToLast > viewportSize

        // Check if the user has zoomed significantly
        val zoomed = if (!moved && lastZoom != -1f) {
            // Zoom counts only when the center did not move and a zoom is recorded; for example,
            // 14.2 to 14.8 gives a difference of 0.6, which triggers a fetch.
            val diff = abs(newZoom - lastZoom)
            if (diff >= 0.5f) {
                Logger.debug("Zoom: ${abs(newZoom - lastZoom)}")
            }
            diff >= 0.5f
        } else {
            false
        }

        val shouldFetch = moved || zoomed

        // Center and zoom are stored even when no fetch happens, so each comparison is against the
        // previous call that passed the throttle, not against the last fetch.
        lastCenter = newCenter
        lastZoom = newZoom
        return shouldFetch
    }

    fun clearSelectedCell() {
        selectedCell = null
    }

    fun fetchCellsForBoundingBox(
        boundingBox: LatLngBounds,
        zoom: Float,
        refresh: Boolean
    ) {
        // With refresh true, the throttle and movement checks are skipped entirely, so lastZoom
        // and lastFetchTime stay unchanged.
        if (!refresh) {
            // Check if we should fetch new data before making the request
            if (!shouldFetchNewData(boundingBox.center, zoom)) return
        }

        Logger.debug("fetchCellsForBoundingBox()")
        // Loading is set before the coroutine starts, and both result branches set it back to
        // false.
        _loadingData.value = Resource(true);

        // Round the bounding box to five decimal places
        val left = Math.round(boundingBox.southwest.longitude * 100000.0) / 100000.0
        // Example of the five-decimal rounding: 12.3456789 × 100000 = 1234567.89, which rounds to
        // 1234568 and becomes 12.34568.
        val bottom = Math.round(boundingBox.southwest.latitude * 100000.0) / 100000.0
        val right = Math.round(boundingBox.northeast.longitude * 100000.0) / 100000.0
        val top = Math.round(boundingBox.northeast.latitude * 100000.0) / 100000.0

        // Update the last center
        lastCenter = boundingBox.center

        // lastCenter is set just before this launch, including on refresh calls.
        viewModelScope.launch {
            // Zoom is truncated, not rounded: 14.9 is sent as 14.
            val result = cellLocationRepository.fetchNearbyCells(left, bottom, right, top, zoom.toInt())

            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked first.
                _cellsData.value = result.getOrThrow()
                _loadingData.value = Resource(false)
            } else {
                _loadingData.value = Resource(false)
                // On failure, an empty CellResponse replaces any previously published cells.
                _cellsData.value = CellResponse()
                // Handle error here
                when (val error = result.exceptionOrNull()) {
                    is NetworkException -> {
                        // Only a NetworkException with code -1000 gets the network-error texts.
                        // Every other code and every other exception type gets the no-data texts.
                        if (error.code == -1000) {
                            _errorData.value = Resource(buildNetworkErrorMessage())
                        } else {
                            _errorData.value = Resource(buildNoDataMessage())
                        }
                    }
                    else -> {
                        _errorData.value = Resource(buildNoDataMessage())
                    }
                }
            }
        }
    }

    /**
     * Sets both the field and the LiveData. clearSelectedCell resets only the field, so observers
     * keep the last emitted item.
     */
    fun selectCell(cellDetailItem: CellDetailItem) {
        selectedCell = cellDetailItem
        _selectedCellData.value = Resource(cellDetailItem)
    }

    fun buildCellDetail(cellDetailItem: CellDetailItem) {
        var countryValue = ""
        var operatorValue = ""
        // The lookup runs only when apiLevel is above 320 and the DAO exists. The filter
        // interpolates mcc and mnc into the query text and uses only the first matching record.
        if (apiLevel > 320 && mccMncDao != null) {
            val record: MccMncRecord? =
                mccMncDao?.query("mcc = ${cellDetailItem.mcc} AND mnc = ${cellDetailItem.mnc}")?.firstOrNull()
            if (record != null) {
                /**
                 * With no matching record, both values stay empty and mccValue ends in a trailing
                 * space, for example "310 ".
                 */
                countryValue = """(${record.country})"""
                operatorValue = """(${record.network})"""
            }
        }

        val createdTime = cellDetailItem.createdTimeSeconds
        val updatedTime = cellDetailItem.updatedTimeSeconds

        val mccValue = """${cellDetailItem.mcc} $countryValue"""
        val mncValue = """${cellDetailItem.mnc} $operatorValue"""
        val areaValue = """${cellDetailItem.area}"""
        val cellIdValue = """${cellDetailItem.cellId}"""
        val generationValue: String
        // GSM, UMTS, LTE and NR get a generation prefix, such as "4G (LTE)". CDMA and any other
        // type show only the enum name.
        when (cellDetailItem.radio) {
            CellResponse.CellDetailItem.RadioType.GSM -> {
                generationValue = """2G (${CellResponse.CellDetailItem.RadioType.GSM.name})"""
            }
            CellResponse.CellDetailItem.RadioType.CDMA -> {
                generationValue = cellDetailItem.radio.name
            }
            CellResponse.CellDetailItem.RadioType.UMTS -> {
                generationValue = """3G (${CellResponse.CellDetailItem.RadioType.UMTS.name})"""
            }
            CellResponse.CellDetailItem.RadioType.LTE -> {
                generationValue = """4G (${CellResponse.CellDetailItem.RadioType.LTE.name})"""
            }
            CellResponse.CellDetailItem.RadioType.NR -> {
                generationValue = """5G (${CellResponse.CellDetailItem.RadioType.NR.name})"""
            }
            else -> {
                generationValue = cellDetailItem.radio.name
            }
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale, with the same
        // five decimals used when rounding the request bounds.
        val latValue = String.format(Locale.US,"%.5f", cellDetailItem.lat)
        val lonValue = String.format(Locale.US,"%.5f", cellDetailItem.lon)
        val rangeValue = """${cellDetailItem.rangeMeters} m"""
        val radioValue = cellDetailItem.radio
        // The arguments are positional, so their order must match the CellDetailsViewData
        // constructor.
        val cellDetailsViewData = CellDetailsViewData(
            radioValue,
            mccValue,
            mncValue,
            areaValue,
            cellIdValue,
            generationValue,
            latValue,
            lonValue,
            rangeValue,
            createdTime,
            updatedTime
        )
        _cellDetailData.value = cellDetailsViewData
    }

    companion object
 }
