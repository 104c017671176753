/*
 * Keeps the four values parsed from the input fields. On search, it validates them and queries the
 * repository inside viewModelScope. Outcomes are published through private MutableLiveData, each
 * exposed as a read-only LiveData that the dialog observes. Errors go to one field state, results
 * go to the details state, and failures or non-detail responses go to a title and message pair in
 * the info state.
 */
package cell.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.NetworkException
import quanovex.biz.noservice.R
import app.cell.CellRepository
import app.cell.CellResponse
import state.UiState
import xyz.tynn.astring.AString

class CellInputViewModel(private val cellLocationRepository: CellRepository) : ViewModel() {

    private val loading = MutableLiveData<UiState>()
    private val info = MutableLiveData<UiState>()
    private val mccError = MutableLiveData<UiState>()
    private val mncError = MutableLiveData<UiState>()
    private val lacError = MutableLiveData<UiState>()
    private val cidError = MutableLiveData<UiState>()
    private val cellDetails = MutableLiveData<UiState>()

    /**
     * -1 marks a value that is missing or not parseable, and the checks in search reject it.
     */
    private var mcc: Long = -1
    private var mnc: Long = -1
    private var lac: Long = -1
    private var cid: Long = -1

    /**
     * toLong throws for empty text, letters, or values beyond Long's range. For example, "abc" or
     * "99999999999999999999" both store -1. A typed "-5" parses but later fails validation.
     */
    fun setMccText(mccText: String) {
        mcc = try {
            mccText.toLong()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    fun setMncText(mncText: String) {
        mnc = try {
            mncText.toLong()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    fun setLacText(lacText: String) {
        lac = try {
            lacText.toLong()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    fun setCidText(cidText: String) {
        cid = try {
            cidText.toLong()
        } catch (e: NumberFormatException) {
            -1
        }
    }


    val mccErrorState: LiveData<UiState>
        get() = mccError

    val mncErrorState: LiveData<UiState>
        get() = mncError

    val lacErrorState: LiveData<UiState>
        get() = lacError

    val cidErrorState: LiveData<UiState>
        get() = cidError

    val loadingState: LiveData<UiState>
        get() = loading

    val infoState: LiveData<UiState>
        get() = info

    val cellDetailsState: LiveData<UiState>
        get() = cellDetails


    /**
     * Checks run in order mcc, mnc, lac, cid and stop at the first failure, so at most one field
     * shows an error per call.
     */
    fun search() {
        // mcc must be positive, so 0 is rejected here, while the other three accept 0.
        if (mcc <= 0) {
            mccError.value = UiState(AString(R.string.txt_err_invalid_value))
            return
        }

        if (mnc < 0) {
            mncError.value = UiState(AString(R.string.txt_err_invalid_value))
            return
        }

        if (lac < 0) {
            lacError.value = UiState(AString(R.string.txt_err_invalid_value))
            return
        }

        if (cid < 0) {
            cidError.value = UiState(AString(R.string.txt_err_invalid_value))
            return
        }

        // Set synchronously before the coroutine starts, so the progress view appears at once.
        // Every success and failure branch posts false afterward.
        loading.value = UiState(true)
        viewModelScope.launch {
            // postValue is used inside the coroutine. On failure, a NetworkException with code
            // -1000 yields the detail message and any other code yields the no-cell message. A
            // non-NetworkException skips the let, so the elvis lambda is invoked immediately and
            // posts the no-cell message.
            cellLocationRepository.fetchCellDetails(mcc, mnc, lac, cid).fold(
                onSuccess = { response ->
                    loading.postValue(UiState(false))
                    when (response.type) {
                        CellResponse.CellType.CELL_DETAILS -> {
                            // Null items become an empty list, which the dialog shows by revealing
                            // its selection view instead of picking a cell.
                            cellDetails.postValue(UiState(response.items ?: emptyList<Any>()))
                        }

                        else -> info.postValue(UiState(noCellMessage()))
                    }
                },
                onFailure = { err ->
                    loading.postValue(UiState(false))
                    (err as? NetworkException)?.let { networkErr ->
                        if (networkErr.code == -1000) {
                            info.postValue(UiState(noDetailMessage()))
                        } else {
                            info.postValue(UiState(noCellMessage()))
                        }
                    } ?: { info.postValue(UiState(noCellMessage())) }()
                }
            )
        }
    }

    /**
     * The first element is used as a title and the second as the message. The dialog displays only
     * the second.
     */
    private fun noCellMessage() = Pair(
        AString(R.string.txt_no_cell_title),
        AString(R.string.txt_no_cell_msg)
    )

    private fun noDetailMessage() = Pair(
        AString(R.string.txt_no_cell_detail_title),
        AString(R.string.info_no_cell)
    )
}
