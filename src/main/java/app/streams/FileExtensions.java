/*
 * Public name through which the package-private FileNameUtils helpers can be called.
 */
package app.streams;

public abstract class FileExtensions extends FileNameUtils {
}
