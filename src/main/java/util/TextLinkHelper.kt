package util

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Turns HTML text with links into a Spanned and makes its links clickable in a TextView. */
object TextLinkHelper {

    fun parse(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun setLinkedText(view: TextView, text: CharSequence) {
        view.text = text
        // Without LinkMovementMethod the link spans are drawn but do not react to taps.
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
