package util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows or hides the soft keyboard for a view. */
object KeyboardHelper {

    fun showKeyboard(context: Context, view: View) {
        // Focus first, as the keyboard is shown for the focused view.
        view.requestFocus()
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(context: Context, view: View) {
        // Uses the view's window token, which exists only while the view is attached to a window.
        inputMethodManager(context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
