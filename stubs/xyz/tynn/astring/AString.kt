/*
 * Stand-in for the AString library (xyz.tynn.astring), which no registry here serves: a text that is
 * resolved against a Context when it is shown.
 */
package xyz.tynn.astring

import android.content.Context
import androidx.annotation.StringRes

fun interface AString {
    operator fun invoke(context: Context): CharSequence?
}

/** The text of a string resource. */
fun AString(@StringRes resId: Int): AString = AString { context -> context.getString(resId) }
