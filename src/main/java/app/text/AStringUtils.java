/*
 * Static helper whose length ignores its AString argument and returns 0.
 */
package app.text;

import xyz.tynn.astring.AString;

public abstract class AStringUtils {

    public static int length(final AString aString) {
        return 0;
    }
}
