/*
 * Shows a dialog where the user types mcc, mnc, lac and cid values and looks up that cell. Each
 * field's watcher forwards every edit to a fragment-scoped CellInputViewModel and clears that
 * field's error. The search button, or the IME search action on the cid field, calls search. The
 * view model's LiveData then drive the screen: loading swaps the form for a progress view, error
 * states mark single fields, and the info state shows a message. A non-empty detail result is
 * passed to the activity-scoped CellMapViewModel and closes the dialog. The clear and close
 * buttons reset all four fields.
 */
package cell.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.cellmap.CellMapViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import quanovex.biz.noservice.NoServiceApplication
import quanovex.biz.noservice.R
import app.cell.CellRepository
import app.cell.CellResponse
import state.UiState
import util.KeyboardHelper
import factory.ViewModelFactory
import text.TextWatcherAdapter
import xyz.tynn.astring.AString

class CellInputFragment : DialogFragment(R.layout.fragment_cell_input) {

    companion object {
        fun newInstance() = CellInputFragment()
    }

    /**
     * Scoped to the host activity, so the cell chosen here reaches whatever else observes that
     * view model after this dialog is gone.
     */
    private val cellViewModel: CellMapViewModel by activityViewModels()

    private fun getViewModel(): CellMapViewModel {
        return cellViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme and only drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The application must expose a non-null cellRepository, because the !! below throws
        // otherwise when the factory runs.
        val cellRepository =
            (requireActivity().application as NoServiceApplication).cellRepository
        // Scoped to this fragment, so the factory lambda runs only when no CellInputViewModel
        // exists yet. Typed values and pending searches survive a configuration change.
        val viewModel = ViewModelProvider(
            this,
            ViewModelFactory(this) { createCellViewModel(cellRepository!!) }
        )[CellInputViewModel::class.java]

        val layoutView = view.findViewById<View>(R.id.layout)
        val progressView = view.findViewById<View>(R.id.progress)
        val cellSelectView = view.findViewById<View>(R.id.cell_select)
        val cellInfoView = view.findViewById<View>(R.id.cell_info)

        // Observers use viewLifecycleOwner so they stop when the dialog's view is destroyed, even
        // though the view model lives longer.
        viewModel.loadingState.observe(viewLifecycleOwner) {
            updateLoadingViews(layoutView, cellSelectView, progressView, it)
        }

        viewModel.infoState.observe(viewLifecycleOwner) {
            showCellInfo(cellInfoView, it)
        }

        viewModel.cellDetailsState.observe(viewLifecycleOwner) {
            showCellDetails(cellSelectView, it)
        }

        val mccInputLayout = view.findViewById<TextInputLayout>(R.id.mcc_layout)
        viewModel.mccErrorState.observe(viewLifecycleOwner) {
            showMccError(mccInputLayout, it)
        }
        // Focus starts in the mcc field, the first value that search validates.
        val mccEditText = view.findViewById<TextInputEditText>(R.id.mcc).apply {
            requestFocus()
        }
        mccEditText.addTextChangedListener(
            MccTextWatcher(mccInputLayout, viewModel)
        )

        val mncInputLayout = view.findViewById<TextInputLayout>(R.id.mnc_layout)
        viewModel.mncErrorState.observe(viewLifecycleOwner) {
            showMncError(mncInputLayout, it)
        }
        val mncEditText = view.findViewById<TextInputEditText>(R.id.mnc)
        mncEditText.addTextChangedListener(MncTextWatcher(mncInputLayout, viewModel))

        val lacInputLayout = view.findViewById<TextInputLayout>(R.id.lac_layout)
        viewModel.lacErrorState.observe(viewLifecycleOwner) {
            showLacError(lacInputLayout, it)
        }
        val lacEditText = view.findViewById<TextInputEditText>(R.id.lac)
        lacEditText.addTextChangedListener(LacTextWatcher(lacInputLayout, viewModel))

        val cidInputLayout = view.findViewById<TextInputLayout>(R.id.cid_layout)
        viewModel.cidErrorState.observe(viewLifecycleOwner) {
            showCidError(cidInputLayout, it)
        }
        val cidEditText = view.findViewById<TextInputEditText>(R.id.cid)
        cidEditText.addTextChangedListener(CidTextWatcher(cidInputLayout, viewModel))
        // Only the cid field, the last one, reacts to the keyboard's search action, and other
        // actions fall through.
        cidEditText.setOnEditorActionListener { _, actionId, _ ->
            handleEditorAction(layoutView, viewModel, actionId)
        }

        view.findViewById<Button>(R.id.btn_search).setOnClickListener {
            onSearchClicked(layoutView, viewModel)
        }

        view.findViewById<Button>(R.id.btn_clear).setOnClickListener {
            clearFieldsAndShowHint(
                mncInputLayout,
                mncEditText,
                mccInputLayout,
                mccEditText,
                lacInputLayout,
                lacEditText,
                cidInputLayout,
                cidEditText,
                cellSelectView,
                layoutView,
            )
        }

        // Close does not dismiss the dialog. It resets the fields like clear and also hides the
        // info view, returning to an empty form.
        view.findViewById<Button>(R.id.btn_close).setOnClickListener {
            clearFieldsAndShowResult(
                mncInputLayout,
                mncEditText,
                mccInputLayout,
                mccEditText,
                lacInputLayout,
                lacEditText,
                cidInputLayout,
                cidEditText,
                cellSelectView,
                cellInfoView,
                layoutView,
            )
        }
    }

    private fun createCellViewModel(
        cellRepository: CellRepository
    ) = CellInputViewModel(cellRepository)

    private fun updateLoadingViews(
        layoutView: View,
        cellSelectView: View,
        progressView: View,
        uiState: UiState
    ) {
        // While loading, the form and selection views are hidden. On false, only the progress view
        // is hidden, so the form stays invisible until clear or close sets layoutView visible
        // again.
        if (uiState.value == true) {
            layoutView.visibility = View.INVISIBLE
            cellSelectView.visibility = View.INVISIBLE
            progressView.visibility = View.VISIBLE
        } else {
            progressView.visibility = View.INVISIBLE
        }
    }

    /**
     * Clearing the text also fires each watcher. This resets the matching view model value to -1,
     * because parsing "" fails.
     */
    private fun clearFieldsAndShowHint(
        mncInputLayout: TextInputLayout,
        mncEditText: TextInputEditText,
        mccInputLayout: TextInputLayout,
        mccEditText: TextInputEditText,
        lacInputLayout: TextInputLayout,
        lacEditText: TextInputEditText,
        cidInputLayout: TextInputLayout,
        cidEditText: TextInputEditText,
        cellSelectView: View,
        layout: View,
    ) {
        mccInputLayout.error = null
        mccEditText.setText("")

        mncInputLayout.error = null
        mncEditText.setText("")

        lacInputLayout.error = null
        lacEditText.setText("")

        cidInputLayout.error = null
        cidEditText.setText("")

        cellSelectView.visibility = View.INVISIBLE
        layout.visibility = View.VISIBLE
    }

    private fun clearFieldsAndShowResult(
        mncInputLayout: TextInputLayout,
        mncEditText: TextInputEditText,
        mccInputLayout: TextInputLayout,
        mccEditText: TextInputEditText,
        lacInputLayout: TextInputLayout,
        lacEditText: TextInputEditText,
        cidInputLayout: TextInputLayout,
        cidEditText: TextInputEditText,
        cellSelectView: View,
        cellInfoView: View,
        layout: View,
    ) {
        mccInputLayout.error = null
        mccEditText.setText("")

        mncInputLayout.error = null
        mncEditText.setText("")

        lacInputLayout.error = null
        lacEditText.setText("")

        cidInputLayout.error = null
        cidEditText.setText("")

        cellSelectView.visibility = View.INVISIBLE
        cellInfoView.visibility = View.INVISIBLE
        layout.visibility = View.VISIBLE
    }

    /**
     * The state holds a Pair whose second element is the message AString. The first element, the
     * title, is not displayed, and a null value leaves the view unchanged.
     */
    private fun showCellInfo(view: View, uiState: UiState) {
        (uiState.value as Pair<*, *>?)?.let { message ->
            val infoText = (message.second as AString).invoke(requireContext())
            view.findViewById<TextView?>(R.id.txt_no_cell_info)?.run {
                text = infoText
            }
            view.visibility = View.VISIBLE
        }
    }

    /**
     * An empty list reveals the selection view and hides the keyboard. A non-empty list sends its
     * first item to the activity's view model and dismisses the dialog, so any further items are
     * ignored.
     */
    private fun showCellDetails(view: View, uiState: UiState) {
        (uiState.value as List<*>?)?.let { detailList ->
            when {
                detailList.isEmpty() -> {
                    view.visibility = View.VISIBLE
                    KeyboardHelper.hideKeyboard(requireContext(), view)
                }

                else -> {
                    view.visibility = View.INVISIBLE
                    (detailList.first() as CellResponse.CellDetailItem).also {
                        dismiss()
                        getViewModel().selectCell(it)
                    }
                }
            }
        }
    }

    /**
     * A null state value clears the error, and a non-null AString is resolved against the current
     * context.
     */
    private fun showMccError(inputLayout: TextInputLayout, uiState: UiState) {
        inputLayout.error = (uiState.value as AString?)?.invoke(requireContext())
    }

    private fun showMncError(inputLayout: TextInputLayout, uiState: UiState) {
        inputLayout.error = (uiState.value as AString?)?.invoke(requireContext())
    }

    private fun showLacError(inputLayout: TextInputLayout, uiState: UiState) {
        inputLayout.error = (uiState.value as AString?)?.invoke(requireContext())
    }

    private fun showCidError(inputLayout: TextInputLayout, uiState: UiState) {
        inputLayout.error = (uiState.value as AString?)?.invoke(requireContext())
    }

    /**
     * Returning true consumes the search action. Returning false lets the platform handle every
     * other action, such as next or done.
     */
    private fun handleEditorAction(
        layoutView: View,
        viewModel: CellInputViewModel,
        actionId: Int
    ): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                KeyboardHelper.hideKeyboard(requireContext(), layoutView)
                viewModel.search()
                true
            }

            else -> false
        }
    }

    /**
     * The keyboard is hidden before searching so it does not cover a validation error or the
     * progress view.
     */
    private fun onSearchClicked(
        layoutView: View,
        viewModel: CellInputViewModel
    ) {
        KeyboardHelper.hideKeyboard(requireContext(), layoutView)
        viewModel.search()
    }

    /**
     * Each watcher holds one field's layout and the view model and is otherwise stateless. Its
     * three siblings differ only in the setter they call.
     */
    class MccTextWatcher(
        private val layout: TextInputLayout,
        private val viewModel: CellInputViewModel,
    ) : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            // The error is cleared on the first edit after a failed search, so a stale message
            // does not stay while the user corrects the value.
            if (layout.error != null) {
                layout.error = null
            }
            // A null s becomes the text "null", which fails to parse, so the stored value becomes
            // -1.
            viewModel.setMccText(s.toString())
        }
    }

    class MncTextWatcher(
        private val layout: TextInputLayout,
        private val viewModel: CellInputViewModel,
    ) : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            if (layout.error != null) {
                layout.error = null
            }
            viewModel.setMncText(s.toString())
        }
    }

    class LacTextWatcher(
        private val layout: TextInputLayout,
        private val viewModel: CellInputViewModel,
    ) : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            if (layout.error != null) {
                layout.error = null
            }
            viewModel.setLacText(s.toString())
        }
    }

    class CidTextWatcher(
        private val layout: TextInputLayout,
        private val viewModel: CellInputViewModel,
    ) : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            if (layout.error != null) {
                layout.error = null
            }
            viewModel.setCidText(s.toString())
        }
    }
}
