/*
 * Strips the last extension from a file's name: "report.tar.gz" gives "report.tar", and a name
 * with no dot gives the empty string.
 */
package app.streams;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

abstract class FileNameUtils {
    public static String nameWithoutExtension(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return kotlin.text.StringsKt.substringBeforeLast(name, '.', "");
    }
}
